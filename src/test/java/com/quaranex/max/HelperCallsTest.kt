/*
 * Calls the app's helpers and extension functions directly. They cover RequestUtils, the fastjson2
 * converters, date and duration formatting, view and constraint helpers, URL opening and sharing,
 * APK install, bitmap compression, parcelables and DownloadManager's listener dispatch.
 * MainActivity is launched only when a window or Compose host is needed. Many tests gather several
 * results into one list so that a single assertEquals compares them together.
 */
package com.quaranex.max

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcel
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertPositionInRootIsEqualTo
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayout
import apiserver.ApiServer
import com.alibaba.fastjson2.*
import com.jeffmony.downloader.model.VideoTaskItem
import com.jeffmony.downloader.model.VideoTaskState
import com.quaranex.max.entity.config.DanmakuConfig
import com.quaranex.max.entity.request.VideoRequest
import com.quaranex.max.entity.response.VideoDetailsBean.PlayerSource
import com.quaranex.max.ext.*
import com.quaranex.max.manager.DownloadManager
import com.quaranex.max.util.MkvUtils
import com.quaranex.max.util.RequestUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.ServerSocket
import java.util.TimeZone
import kotlin.concurrent.thread
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The public helper calls, one test each. */
class HelperCallsTest : AppTest() {
    @Test
    fun getReturnsTheBodyWithItsHeadersAndResumesWithARefusalOrABrokenBody() = runBlocking<Unit> {
        logIn()
        assertTrue(RequestUtils().get<String>("${ApiServer.base}api/user/info", mapOf("token" to MkvUtils.userInfo!!.token)).contains("演示用户"))
        // The port is bound and closed at once, so nothing listens there and the connection is
        // refused.
        val closed = ServerSocket(0).use { it.localPort }
        assertThrows(ConnectException::class.java) { runBlocking { RequestUtils().get<String>("http://127.0.0.1:$closed/") } }
        // A one-shot server declares 100 bytes, sends three and closes, so the body ends early.
        ServerSocket(0).use { server ->
            thread {
                server.accept().use { socket ->
                    socket.getInputStream().bufferedReader().let { request -> while (request.readLine()?.isNotEmpty() == true) Unit }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nabc".toByteArray())
                }
            }
            // A timeout would raise TimeoutCancellationException, which is not an IOException, so
            // this passes only when the short body itself raises IOException.
            assertThrows(IOException::class.java) { runBlocking { withTimeout(10_000) { RequestUtils().get<String>("http://127.0.0.1:${server.localPort}/") } } }
        }
    }

    @Test
    fun fastjsonExtensionsConvertKeepingGenericTypes() {
        val details = JSON.parseObject("""{"id":1,"sources":[{"sourceCode":"s","episodes":[{"playerCode":"e"}]}]}""")
        val source = PlayerSource(sourceCode = "s", episodes = listOf(PlayerSource.Episode(playerCode = "e")))
        val array = details.getJSONArray("sources")
        // Each helper reaches the same PlayerSource from a different starting point: a named
        // field, an object, an array index, the whole array as a list or typed list, a named array
        // field, and a map value.
        assertEquals(listOf(1, source, source, listOf(source), listOf(source), listOf(source), source),
            listOf(details.to<Int>("id"), array.getJSONObject(0).to<PlayerSource>(), array.to<PlayerSource>(0), array.toList<PlayerSource>(),
                array.into<List<PlayerSource>>(), details.into<List<PlayerSource>>("sources"), JSONObject.of("a", array[0]).into<Map<String, PlayerSource>>()["a"]))
    }

    /** Retried while the clock ticks, so whole days are exact. */
    private fun remainingDays(offset: Long, stamp: (Long) -> Long = { it }): String {
        // Example: for 2 days ahead the helper must run within the same millisecond as now; a tick
        // later the gap would fall just under 2 days.
        val now = System.currentTimeMillis()
        return stamp(now + offset).getRemainingDays().takeIf { System.currentTimeMillis() == now } ?: remainingDays(offset, stamp)
    }

    @Test
    fun dateHelpersFormatStampsRemainingDaysAndDurations() {
        val zone = TimeZone.getDefault()
        // UTC is set only for formatting and restored inside also, before the comparison runs.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // The stamp is read as seconds, and null formats to an empty string.
        assertEquals(listOf("2023-11-14 22:13:20", ""), listOf(1_700_000_000L, null).map { it.toDateString() }.also { TimeZone.setDefault(zone) })
        val day = 86_400_000L
        // Worked cases: 2 days ahead in milliseconds gives "2"; 1.5 days ahead, turned into
        // seconds by the stamp lambda, gives "1.5"; a stamp of 1 is long past and gives "0", as
        // does null.
        assertEquals(listOf("2", "1.5", "0", "0"), listOf(remainingDays(2 * day), remainingDays(day * 3 / 2 + 500) { it / 1000 }, 1L.getRemainingDays(), null.getRemainingDays()))
        assertEquals(listOf("0", "0秒", "1分钟1秒", "1小时1分钟", "1天1小时", "1天"),
            listOf(0L, 500L, 61_000L, 3_660_000L, 90_061_000L, day).map { formatTimeCompact(it) })
    }

    @Test
    fun seekBarReportsProgressAndTouchAreaGrowsByThePixels() {
        val child = View(app)
        val parent = FrameLayout(app).apply { addView(child, 20, 20) }
        launch().get().setContentView(parent)
        child.expandTouchView(5)
        // Pending main-thread work runs before the parent's touch delegate is read.
        compose.waitForIdle()
        val delegate = shadowOf(parent.touchDelegate)
        // The child's 20×20 box grown by 5 px on each side gives [-5,-5][25,25], delegating to the
        // child.
        assertEquals(listOf("[-5,-5][25,25]", child), listOf(delegate.bounds.toShortString(), delegate.delegateView))

        var reported = listOf<Any>()
        val bar = SeekBar(app).apply { addProgressChangedListener { seekBar, progress, fromUser -> reported = listOf(seekBar, progress, fromUser) } }
        bar.progress = 30
        // A progress set in code reports fromUser as false.
        assertEquals(listOf(bar, 30, false), reported)
    }

    @Test
    fun constraintHelpersPlaceAChildAlongTheirLinks() {
        // A 20 dp box in a 100 dp layout centres at 40 dp on each constrained axis and stays at 0
        // on an unconstrained one, giving (40,40), (0,40) and (40,0).
        val links = listOf<ConstrainScope.() -> Unit>({ center() }, { horizontalCenter() }, { verticalCenter() })
        launch().get().setContent {
            ConstraintLayout(Modifier.size(100.dp)) {
                links.forEachIndexed { i, link -> Box(Modifier.size(20.dp).testTag("$i").constrainAs(createRef(), link)) }
            }
        }
        listOf(40 to 40, 0 to 40, 40 to 0).forEachIndexed { i, (x, y) -> compose.onNodeWithTag("$i").assertPositionInRootIsEqualTo(x.dp, y.dp) }
    }

    @Test
    fun withoutHandlersOpenUrlToastsAndShareTextCopiesWithTheCode() {
        val activity = launch().get()
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // drives openUrl to its failure toast.
        shadowOf(app).checkActivities(true)
        activity.openUrl("https://a.b")
        assertEquals("无法打开链接", ShadowToast.getTextOfLatestToast())
        logIn()
        // The escaped ${code} is kept literal for the helper, which is expected to substitute the
        // user's invitation code; with no share handler the text goes to the clipboard.
        activity.shareText("邀请码：\${code}")
        assertEquals("已复制到分享信息", ShadowToast.getTextOfLatestToast())
        assertEquals("邀请码：DEMO88", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun apkInstallNeedsTheFileThenThePermission() {
        val activity = launch().get()
        val apk = File(activity.filesDir, "upgrade.apk")
        // A missing file makes the install throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { activity.installApkFromPrivateDir(apk.path) }
        apk.writeBytes(byteArrayOf(1))
        // Runs the install twice. Without install permission it opens this package's
        // unknown-sources settings; with permission it opens a VIEW intent on the APK's
        // FileProvider content URI.
        val started = listOf(false, true).map {
            shadowOf(activity.packageManager).setCanRequestPackageInstalls(it)
            activity.installApkFromPrivateDir(apk.path)
            shadowOf(activity).nextStartedActivity.run { listOf(action, dataString, type) }
        }
        assertEquals(listOf(listOf("android.settings.MANAGE_UNKNOWN_APP_SOURCES", "package:com.quaranex.max", null),
            listOf("android.intent.action.VIEW", "content://com.quaranex.max.fileprovider/files/upgrade.apk", "application/vnd.android.package-archive")), started)
    }

    /**
     * Native graphics makes compress and decode real, so JPEG sizes and pixels mean something.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bitmapCompressesUnderTheSizeOrToItsFloorAndSavesAJpeg() {
        // Random noise compresses poorly, so each quality step changes the JPEG size noticeably.
        val noise = Bitmap.createBitmap(IntArray(200 * 200) { Random.nextInt() }, 200, 200, Bitmap.Config.ARGB_8888)
        fun jpeg(quality: Int) = ByteArrayOutputStream().also { noise.compress(Bitmap.CompressFormat.JPEG, quality, it) }.toByteArray()
        // A limit 10 KB under the full-quality size forces quality below 100.
        val limit = jpeg(100).size / 1024L - 10
        // Expected quality: for the limit, the highest value from 100 down to 11 whose JPEG fits;
        // for 0 nothing fits, so quality ends at its floor of 11. Pixels of the helper's result
        // are compared with the decoded JPEG.
        for ((maxSize, quality) in listOf(limit to (100 downTo 11).first { jpeg(it).size / 1024 <= limit }, 0L to 11)) {
            val bytes = jpeg(quality)
            assertTrue(BitmapFactory.decodeByteArray(bytes, 0, bytes.size).sameAs(noise.compressBitmap(maxSize)))
        }
        val file = noise.bitmapToTempFile("p.jpg")
        assertEquals(app.externalCacheDir, file.parentFile)
        // The temp file sits in the external cache directory and holds the quality-100 JPEG.
        assertArrayEquals(jpeg(100), file.readBytes())
    }

    @Test
    fun parcelablesComeBackEqual() = listOf(DanmakuConfig(false, 20f, 2, 128), VideoRequest("k", "a", "c", "2024", "hits", "x", 5, 2, 20), VideoRequest("k")).forEach {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(it, 0)
        // Rewinds so reading starts at the written object.
        parcel.setDataPosition(0)
        assertEquals(it, parcel.readParcelable(it.javaClass.classLoader, it.javaClass))
    }

    @Test
    fun downloadEventsReachTheFirstListenerOfTheirUrl() {
        val events = mutableListOf<String>()
        val item = VideoTaskItem("a")
        DownloadManager.run {
            addListener("a") { events += "first" }
            addListener("a") { events += "second" }
            addCallback = { events += "add ${it.url}" }
            completeCallback = { events += "complete" }
            listOf(::onDownloadPending, ::onDownloadPrepare, ::onDownloadProgress, ::onDownloadPause, ::onDownloadError, ::onDownloadSuccess).forEach { it(item) }
            onDownloadPrepare(VideoTaskItem("b"))
            item.taskState = VideoTaskState.SUCCESS
            onDownloadProgress(item)
            removeListener(item)
            addListener("a") { events += "new" }
            onDownloadPause(item)
            // DownloadManager is shared, so its listeners and callbacks are reset for later tests.
            clearAllListener()
            addCallback = null
            completeCallback = null
        }
        // Pending, prepare, progress, pause and error reach only "first", and prepare also fires
        // addCallback. Success fires completeCallback before "first". Prepare for b, which has no
        // listener, fires only addCallback. Progress on an item already in SUCCESS reaches no one.
        // After removeListener only the new listener hears the pause.
        assertEquals(listOf("first", "first", "add a", "first", "first", "first", "complete", "first", "add b", "new"), events)
    }
}
