package com.quaranex.max.ui.player

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

/**
 * Base of an activity that plays one video in the player [T]: it applies the subclass's options to
 * the player, and pauses, resumes and releases the player with the activity. In
 * picture-in-picture the video plays on with the player's controls hidden.
 */
abstract class BasePlayActivity<T : GSYBaseVideoPlayer> : AppCompatActivity() {

    abstract fun getGSYVideoPlayer(): T

    abstract fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder

    /** Called after the player's full-screen button opened full screen. */
    abstract fun clickForFullScreen()

    /** Whether the player may turn with the device. */
    abstract fun getDetailOrientationRotateAuto(): Boolean

    /** Applies [getGSYVideoOptionBuilder] to the player and hooks its full-screen button. */
    fun initVideoBuilderMode() {
        val player = getGSYVideoPlayer()
        getGSYVideoOptionBuilder().build(player)
        player.fullscreenButton?.setOnClickListener {
            player.startWindowFullscreen(this, true, true)
            clickForFullScreen()
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        (getGSYVideoPlayer().currentPlayer as? CSPlayer)?.enterPIP(isInPictureInPictureMode)
    }

    override fun onPause() {
        super.onPause()
        if (!isInPictureInPictureMode) getGSYVideoPlayer().currentPlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        getGSYVideoPlayer().currentPlayer.onVideoResume()
    }

    override fun onDestroy() {
        getGSYVideoPlayer().currentPlayer.release()
        super.onDestroy()
    }
}
