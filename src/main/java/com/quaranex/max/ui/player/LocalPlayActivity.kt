/*
 * Plays a local file or a remote URL in a GSY video player backed by the Exo2 play manager, and
 * can cast the same media to a DLNA renderer. onCreate builds the player from intent extras and
 * wires its buttons to picture-in-picture, the cast dialog and exitCast. Picking a device in the
 * dialog connects it and stores the returned DeviceControl. The listener's onConnected then
 * records the device, starts the local HTTP server and sends the media URI. When the renderer
 * reports PLAYING, it is seeked to the local player's position.
 */
package com.quaranex.max.ui.player

import android.app.PictureInPictureParams
import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.android.cast.dlna.dmc.DLNACastManager
import com.android.cast.dlna.dmc.control.DeviceControl
import com.android.cast.dlna.dmc.control.OnDeviceControlListener
import com.android.cast.dlna.dmc.control.ServiceActionCallback
import com.quaranex.max.R
import com.quaranex.max.ui.dialog.CastDialogFragment
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import dagger.hilt.android.AndroidEntryPoint
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.support.lastchange.EventedValue
import org.fourthline.cling.support.model.TransportState
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

/**
 * Hilt generates Hilt_LocalPlayActivity as a subclass of BasePlayActivity, which is why this class
 * extends that generated type with the player type argument.
 */
@AndroidEntryPoint(BasePlayActivity::class)
class LocalPlayActivity : Hilt_LocalPlayActivity<StandardGSYVideoPlayer>() {

    companion object {
        private const val TAG = "LocalPlayActivity"

    }

    /**
     * Lazy view lookups; they must not be read before setContentView in onCreate, or findViewById
     * finds nothing.
     */
    private val rootView by lazy {
        findViewById<RelativeLayout>(R.id.play_root)
    }

    private val player by lazy {
        findViewById<CSPlayer>(R.id.gsy_player)
    }

    /**
     * One dialog instance is reused for every show; its callbacks are assigned once in onCreate.
     */
    private val castDialog by lazy {
        CastDialogFragment()
    }

    /**
     * Cast state shared by the device listener and the dialog callbacks: deviceControl is set when
     * a device is picked, castDevice and isConnectCast only once onConnected fires.
     */
    private var isConnectCast = false
    private var castDevice: Device<*, *, *>? = null
    private var deviceControl: DeviceControl? = null

    /**
     * Stops the renderer through the control before disconnecting, then clears all cast state so a
     * later dialog dismissal treats casting as off.
     */
    private fun exitCast() {
        deviceControl?.stop()
        castDevice?.let {
            DLNACastManager.disconnectDevice(it)
        }
        castDevice = null
        deviceControl = null
        isConnectCast = false
        player.setCastName("")
    }

    override fun getDetailOrientationRotateAuto(): Boolean = true

    override fun getGSYVideoPlayer(): CSPlayer = player

    override fun clickForFullScreen() {

    }

    /**
     * Read by initVideoBuilderMode in onCreate to configure the player.
     */
    override fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder {
        return GSYVideoOptionBuilder()
            .setCacheWithPlay(true)
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setSeekRatio(10F)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.Black.toArgb())
        )
        setContentView(R.layout.activity_local_play)
        // With edge-to-edge on, padding the root by the system bar insets keeps the player out
        // from under them; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        this.initVideoBuilderMode()
        intent.apply {
            val path = getStringExtra("path")
            val title = getStringExtra("title")
            val url: String? = getStringExtra("url")
            // Set before setUp so this player uses the Exo2 manager.
            PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
            player.apply {
                localPlayer = true
                // A path extra wins over url; a path containing ".m3u8" is still passed here as
                // is.
                setUp(path ?: url, false, title)
                startPlayLogic()
                backButton.setOnClickListener { this@LocalPlayActivity.finish() }
                onPictureInPictureClick = {
                    this@LocalPlayActivity.enterPictureInPictureMode(
                        PictureInPictureParams.Builder().build()
                    )
                }
                // Local playback is paused while the picker is open and resumed on dismiss if no
                // cast is active.
                onScreenMirrorClick = {
                    this@LocalPlayActivity.player.onVideoPause()
                    castDialog.show(supportFragmentManager, LocalPlayActivity::class.java.name)
                }
                onChangeCastClick = {
                    castDialog.show(supportFragmentManager, LocalPlayActivity::class.java.name)
                }
                onExitCastClick = {
                    this@LocalPlayActivity.exitCast()
                }
            }
            val deviceControlListener = object : OnDeviceControlListener {
                override fun onAvTransportStateChanged(state: TransportState) {
                    super.onAvTransportStateChanged(state)
                    // Lets the cast resume where local playback stood: a local position of 95000
                    // is passed as seek(95000).
                    if (state == TransportState.PLAYING) {
                        val progress = player.gsyVideoManager.currentPosition
                        deviceControl?.seek(progress)
                    }
                }

                override fun onRendererVolumeChanged(volume: Int) {
                    super.onRendererVolumeChanged(volume)
                }

                override fun onRendererVolumeMuteChanged(mute: Boolean) {
                    super.onRendererVolumeMuteChanged(mute)
                }

                override fun onEventChanged(value: EventedValue<*>?) {
                    super.onEventChanged(value)
                }

                override fun onConnected(device: Device<*, *, *>) {
                    super.onConnected(device)
                    castDevice = device
                    isConnectCast = true
                    player.setCastName(device.details.friendlyName)
                    castDialog.dismiss()
                    DLNACastManager.startLocalHttpServer()
                    // deviceControl was set in onDeviceRequest; if it is null, nothing is sent to
                    // the renderer.
                    deviceControl?.let { control ->
                        // Local files are served through the embedded HTTP server; m3u8 streams use the remote url
                        val uri = if (path != null && !path.contains(".m3u8")) {
                            DLNACastManager.getLocalServer()?.baseUrl + path
                        } else {
                            url ?: ""
                        }
                        // For path "/videos/clip.mp4" the uri is the server base URL plus that
                        // path and the name is "/videos/clip"; a null or m3u8 path falls back to
                        // url and title, or to empty strings.
                        val name = if (path != null && !path.contains(".m3u8")) {
                            path.substringBeforeLast(".")
                        } else {
                            title ?: ""
                        }
                        // Both outcomes are only logged; a failure leaves the cast UI as it is.
                        control.setAVTransportURI(uri, name, object : ServiceActionCallback<Unit> {
                            override fun onFailure(msg: String) {
                                Log.w(TAG, "onFailure: $msg")
                            }

                            override fun onSuccess(result: Unit) {
                                Log.w(TAG, "onSuccess: ")
                            }
                        })
                    }
                }

                override fun onDisconnected(device: Device<*, *, *>) {
                    super.onDisconnected(device)
                    // Only the flag is cleared; castDevice and deviceControl stay set until
                    // exitCast or another device is picked.
                    isConnectCast = false
                }
            }
            castDialog.apply {
                // A non-null deviceControl counts as casting even before onConnected, so a pending
                // connection keeps the cast controls shown.
                onDismissRequest = {

                    if (isConnectCast || deviceControl != null) {
                        player.showCast()
                    }else{
                        player.hideCast()
                        player.onVideoResume()
                    }
                }
                // A different control replaces the old one after stopping and disconnecting it,
                // and the dialog is closed later by onConnected; picking the current device just
                // closes the dialog.
                onDeviceRequest = {
                    val control = DLNACastManager.connectDevice(it, deviceControlListener)
                    if (control != deviceControl) {
                        deviceControl?.stop()
                        castDevice?.let { device ->
                            DLNACastManager.disconnectDevice(device)
                            castDevice = null
                        }
                        deviceControl = control
                    } else {
                        castDialog.dismiss()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The cast service is bound on every start and unbound only in onDestroy, before
        // super.onDestroy.
        DLNACastManager.bindCastService(this)
    }

    override fun onDestroy() {
        DLNACastManager.unbindCastService(this)
        super.onDestroy()
    }
}
