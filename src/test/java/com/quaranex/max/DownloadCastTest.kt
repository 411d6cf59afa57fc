/*
 * Tests downloads, offline playback, casting, picture-in-picture and cache clearing through the
 * UI. A local HttpServer serves ApiServer.media in two halves and records each request's start
 * offset. For a request starting at byte 0 it holds the second half until gate opens, giving the
 * pause test a download caught midway. ShadowMediaPlayer reports every source as 8000 ms long so
 * players can reach the playing state. Teardown opens the gate, deletes downloads, clears
 * listeners, unbinds the cast service and stops the server.
 */
package com.quaranex.max

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import apiserver.ApiServer
import com.android.cast.dlna.dmc.DLNACastManager
import com.android.cast.dlna.dmc.control.OnDeviceControlListener
import com.quaranex.max.manager.CustomDownloadManager
import com.quaranex.max.manager.DownloadManager
import com.quaranex.max.ui.player.CSPlayer
import com.quaranex.max.ui.player.LocalPlayActivity
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.CURRENT_STATE_PLAYING
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.fourthline.cling.support.model.TransportState
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The download jobs, from Mine → 下载缓存: progress, pause and resume, offline play, cast, PiP, clearing. */
class DownloadCastTest : AppTest() {
    /** Serves the stand-in's media, holding a first download at half until [gate] opens; keeps each Range start. */
    private val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Counted down only in stop(), so during a test a full request stays blocked at the midpoint
     * for up to ten seconds.
     */
    private val gate = CountDownLatch(1)
    /**
     * Appended from the server's pool threads, hence the synchronized block.
     */
    private val rangeStarts = mutableListOf<Int>()

    @Before
    fun start() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(8_000, 0) }
        slow.createContext("/") { ex ->
            val from = ex.requestHeaders.getFirst("Range")?.substringAfter('=')?.substringBefore('-')?.toInt() ?: 0
            synchronized(rangeStarts) { rangeStarts += from }
            val media = ApiServer.media
            // When a resumed request starts past the middle, half equals from and the first write
            // is empty. For example, with 1000 bytes: from 0 gives half 500, and from 700 gives
            // half 700.
            val half = maxOf(from, media.size / 2)
            // Returns 206 for a ranged request and 200 for a full one; the declared length is
            // always media.size - from, matching the bytes written.
            ex.sendResponseHeaders(if (from > 0) 206 else 200, (media.size - from).toLong())
            // runCatching absorbs write errors when the client drops the connection, so ex.close()
            // still runs.
            ex.responseBody.runCatching {
                write(media, from, half - from)
                flush()
                // Only full requests wait, so a resumed request streams straight through.
                if (from == 0) gate.await(10, TimeUnit.SECONDS)
                write(media, half, media.size - half)
            }
            ex.close()
        }
        slow.executor = Executors.newCachedThreadPool()
        slow.start()
    }

    @After
    fun stop() {
        gate.countDown()
        CustomDownloadManager.deleteAllVideoFiles()
        DownloadManager.clearAllListener()
        DLNACastManager.unbindCastService(app)
        slow.stop(0)
    }

    private fun openDownloads(url: String) {
        CustomDownloadManager.startDownload(url, "第1集")
        launch()
        compose.onNodeWithContentDescription("我的").performClick()
        click("下载缓存")
        // The Mine page's 常用功能 section going away signals that the downloads page replaced it.
        until { !shown("常用功能") }
    }

    @Test
    fun tapPausesRunningDownloadAndTapAgainResumesFromSavedBytes() {
        openDownloads("http://127.0.0.1:${slow.address.port}/media/ep1.wav")
        // Any percentage between 1 and 99 counts; the held second half keeps the download there
        // long enough to see one.
        until { (1..99).any { shown("下载中 $it%") } }
        click("第1集")
        waitText("已暂停")
        click("第1集")
        waitText("已完成")
        // A resume request starting past byte 0 shows the download continued from saved bytes, and
        // the file must still equal the media byte for byte.
        assertTrue(rangeStarts.last() > 0)
        assertArrayEquals(ApiServer.media, File(CustomDownloadManager.getDownloadList().single().filePath).readBytes())
    }

    /** Mirrors [activity]'s playback to the stand-in renderer, which must get [uri] at the current position, then exits the cast. */
    private fun castAndExit(activity: LocalPlayActivity, uri: () -> String): CSPlayer {
        val player = activity.findViewById<CSPlayer>(R.id.gsy_player)
        // Advancing the main looper two seconds lets the player prepare and start before its state
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(CURRENT_STATE_PLAYING, player.currentState)

        player.findViewById<View>(R.id.screen_mirror).performClick()
        // The position is captured before a device is chosen; the renderer must report this same
        // position.
        val position = player.gsyVideoManager.currentPosition
        waitText("Local Renderer")
        click("Local Renderer")
        compose.waitForIdle()
        val device = DLNACastManager.devices.value.single()
        // A control for the chosen device, used to read the URI, transport state and position the
        // renderer holds.
        val control = DLNACastManager.connectDevice(device, object : OnDeviceControlListener {})
        assertEquals(uri(), control.uri)
        assertArrayEquals(ApiServer.media, URL(control.uri).readBytes())
        assertEquals(TransportState.PLAYING, control.state)
        assertTrue(position > 0)
        assertEquals(position, control.position)
        // The device picker is expected to close once a device is picked.
        assertFalse(shown("Local Renderer"))

        player.findViewById<View>(R.id.tv_exit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TransportState.STOPPED, control.state)
        // After exit a different control comes back, showing the earlier connection ended; local
        // playback is expected to continue.
        assertNotSame(control, DLNACastManager.connectDevice(device, object : OnDeviceControlListener {}))
        assertEquals(CURRENT_STATE_PLAYING, player.currentState)
        return player
    }

    @Test
    fun videoPageMirrorsTheEpisodeUrl() {
        val main = launch().get()
        waitText("山河故人")
        click("山河故人")
        // A depth-first search returning the first CSPlayer in the view tree.
        fun find(view: View): CSPlayer? = view as? CSPlayer ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
        // Each poll advances the looper 200 ms so playback can progress between checks.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); find(main.window.decorView)?.currentPlayer?.currentState == CURRENT_STATE_PLAYING }
        find(main.window.decorView)!!.currentPlayer.findViewById<View>(R.id.screen_mirror).performClick()
        // Robolectric only records the started intent, so the test builds LocalPlayActivity from
        // it.
        val activity = Robolectric.buildActivity(LocalPlayActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Online playback passes a url and no local path.
        assertEquals(listOf(null, ApiServer.base + "media/1a1.wav"), listOf("path", "url").map { activity.intent.getStringExtra(it) })
        castAndExit(activity) { ApiServer.base + "media/1a1.wav" }
    }

    @Test
    fun finishedDownloadPlaysCastsAndKeepsPlayingInPictureInPicture() {
        openDownloads(ApiServer.base + "media/ep1.wav")
        waitText("已完成")
        click("第1集")
        val controller = Robolectric.buildActivity(LocalPlayActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val activity = controller.get()
        val item = CustomDownloadManager.getDownloadList().single()
        assertEquals(listOf(item.filePath, "第1集", item.url), listOf("path", "title", "url").map { activity.intent.getStringExtra(it) })
        // A finished download is cast through the local server: its base URL followed by the file
        // path.
        val player = castAndExit(activity) { DLNACastManager.getLocalServer()!!.baseUrl + item.filePath }

        player.findViewById<View>(R.id.pip).performClick()
        assertTrue(activity.isInPictureInPictureMode)
        // Pausing the activity while in picture-in-picture must leave playback running.
        controller.pause()
        assertEquals(CURRENT_STATE_PLAYING, player.currentState)
    }

    @Test
    fun clearCacheInMineDeletesDownloadedFiles() {
        openDownloads(ApiServer.base + "media/ep1.wav")
        waitText("已完成")
        val file = File(CustomDownloadManager.getDownloadList().single().filePath)
        assertTrue(file.exists())
        compose.onNodeWithContentDescription("返回").performClick()
        click("清理缓存")
        click("确定")
        // The toast confirms the clearing finished before the file is checked.
        toast("清理完成")
        assertFalse(file.exists())
    }
}
