package com.quaranex.max

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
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
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/** The download jobs, from Mine → 下载缓存: progress, pause and resume, offline play, cast, PiP, clearing. */
@RunWith(RobolectricTestRunner::class)
class DownloadCastTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Serves the stand-in's media, holding a first download at half until [gate] opens; keeps each Range start. */
    private val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val gate = CountDownLatch(1)
    private val rangeStarts = mutableListOf<Int>()
    private val slowUrl get() = "http://127.0.0.1:${slow.address.port}/media/ep1.wav"

    @Before
    fun start() {
        ApiServer.start()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(8_000, 0) }
        slow.createContext("/") { ex ->
            val from = ex.requestHeaders.getFirst("Range")?.substringAfter('=')?.substringBefore('-')?.toInt() ?: 0
            synchronized(rangeStarts) { rangeStarts += from }
            val media = ApiServer.media
            val half = maxOf(from, media.size / 2)
            ex.sendResponseHeaders(if (from > 0) 206 else 200, (media.size - from).toLong())
            runCatching {
                ex.responseBody.write(media, from, half - from)
                ex.responseBody.flush()
                if (from == 0) gate.await(10, TimeUnit.SECONDS)
                ex.responseBody.write(media, half, media.size - half)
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
        slow.stop(0)
        ApiServer.stop()
    }

    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    /** Whether a text on screen matches [pattern]. */
    private fun shown(pattern: String) = compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .any { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex(pattern).matches(it.text) } }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun openMine() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.onNodeWithContentDescription("我的").performClick()
        waitUntil { shown("下载缓存") }
    }

    private fun openDownloads() {
        openMine()
        click("下载缓存")
        waitUntil { !shown("常用功能") }
    }

    /** Downloads an episode from the stand-in server and waits for it to finish in the list. */
    private fun downloadEpisode() {
        CustomDownloadManager.startDownload(ApiServer.base + "media/ep1.wav", "第1集")
        openDownloads()
        waitUntil { shown("已完成") }
    }

    /** Taps a finished download to play it. */
    private fun playDownloaded(): ActivityController<LocalPlayActivity> {
        downloadEpisode()
        click("第1集")
        val intent = shadowOf(app).nextStartedActivity
        val controller = Robolectric.buildActivity(LocalPlayActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private val LocalPlayActivity.player get() = findViewById<CSPlayer>(R.id.gsy_player)

    @Test
    fun startedDownloadShowsProgressAndFinishesInList() {
        CustomDownloadManager.startDownload(slowUrl, "第1集")
        openDownloads()
        waitUntil { shown("下载中 [1-9][0-9]?%") }
        gate.countDown()
        waitUntil { shown("已完成") }
        val item = CustomDownloadManager.getDownloadList().single()
        assertArrayEquals(ApiServer.media, File(item.filePath).readBytes())
    }

    @Test
    fun tapPausesRunningDownloadAndTapAgainResumesFromSavedBytes() {
        CustomDownloadManager.startDownload(slowUrl, "第1集")
        openDownloads()
        waitUntil { shown("下载中 [1-9][0-9]?%") }
        click("第1集")
        waitUntil { shown("已暂停") }
        click("第1集")
        waitUntil { shown("已完成") }
        assertTrue(rangeStarts.last() > 0)
        assertArrayEquals(ApiServer.media, File(CustomDownloadManager.getDownloadList().single().filePath).readBytes())
    }

    @Test
    fun finishedDownloadPlaysInLocalPlayActivity() {
        val activity = playDownloaded().get()
        val item = CustomDownloadManager.getDownloadList().single()
        assertEquals(item.filePath, activity.intent.getStringExtra("path"))
        assertEquals("第1集", activity.intent.getStringExtra("title"))
        assertEquals(item.url, activity.intent.getStringExtra("url"))
        assertEquals(CURRENT_STATE_PLAYING, activity.player.currentState)
    }

    @Test
    fun castSendsLocalServerUrlSeeksRendererAndExitResumesLocalPlayback() {
        val activity = playDownloaded().get()
        val player = activity.player
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        player.findViewById<View>(R.id.screen_mirror).performClick()
        val position = player.gsyVideoManager.currentPosition
        waitUntil { shown("Local Renderer") }
        click("Local Renderer")
        compose.waitForIdle()

        val device = DLNACastManager.devices.value.single()
        val control = DLNACastManager.connectDevice(device, object : OnDeviceControlListener {})
        val path = activity.intent.getStringExtra("path")
        assertEquals(DLNACastManager.getLocalServer()!!.baseUrl + path, control.uri)
        assertArrayEquals(ApiServer.media, URL(control.uri).readBytes())
        assertEquals(TransportState.PLAYING, control.state)
        assertTrue(position > 0)
        assertEquals(position, control.position)
        assertFalse(shown("Local Renderer"))

        player.findViewById<View>(R.id.tv_exit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TransportState.STOPPED, control.state)
        assertNotSame(control, DLNACastManager.connectDevice(device, object : OnDeviceControlListener {}))
        assertEquals(CURRENT_STATE_PLAYING, player.currentState)
    }

    @Test
    fun pictureInPictureKeepsPlayingWhenPaused() {
        val controller = playDownloaded()
        val activity = controller.get()
        activity.player.findViewById<View>(R.id.pip).performClick()
        assertTrue(activity.isInPictureInPictureMode)
        controller.pause()
        assertEquals(CURRENT_STATE_PLAYING, activity.player.currentState)
    }

    @Test
    fun clearCacheInMineDeletesDownloadedFiles() {
        downloadEpisode()
        val file = File(CustomDownloadManager.getDownloadList().single().filePath)
        assertTrue(file.exists())
        compose.onNodeWithContentDescription("返回").performClick()
        waitUntil { shown("清理缓存") }
        click("清理缓存")
        click("确定")
        waitUntil { ShadowToast.getTextOfLatestToast() == "清理完成" }
        assertFalse(file.exists())
        click("下载缓存")
        waitUntil { shown("暂无缓存") }
    }
}
