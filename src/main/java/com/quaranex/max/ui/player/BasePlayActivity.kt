/*
 * Subclasses supply the player view, its options, and their fullscreen and rotation choices.
 * initVideoBuilderMode must be called once the player exists, to apply the options and wire the
 * fullscreen button. The lifecycle callbacks act on currentPlayer, which the library may point at
 * a fullscreen player instead of the view in the layout.
 */
package com.quaranex.max.ui.player

import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

/** An activity that plays one video in [T], paused, resumed and released with the activity. */
abstract class BasePlayActivity<T : GSYBaseVideoPlayer> : AppCompatActivity() {

    abstract fun getGSYVideoPlayer(): T

    abstract fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder

    abstract fun clickForFullScreen()

    abstract fun getDetailOrientationRotateAuto(): Boolean

    fun initVideoBuilderMode() {
        val player = getGSYVideoPlayer()
        getGSYVideoOptionBuilder().build(player)
        player.fullscreenButton?.setOnClickListener {
            // The library's own fullscreen opens first, then the subclass hook runs.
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
        // In picture-in-picture the activity is paused but still visible, so playback is left
        // running there.
        if (!isInPictureInPictureMode) getGSYVideoPlayer().currentPlayer.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        getGSYVideoPlayer().currentPlayer.onVideoResume()
    }

    override fun onDestroy() {
        // The player is released before the activity's own teardown runs.
        getGSYVideoPlayer().currentPlayer.release()
        super.onDestroy()
    }
}
