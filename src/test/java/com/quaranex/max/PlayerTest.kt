/*
 * Drives the video page end to end under Robolectric: each test opens a title from the home page,
 * finds the CSPlayer in the activity's view tree and works it through its controls, dialogs,
 * seek-bar touches and the shared GSY manager. It then checks player state, drawn danmaku, stored
 * settings or what ApiServer holds. Before opening, each episode code's media URL is registered
 * with ShadowMediaPlayer so playback gets a known duration. Time moves only when idle() advances
 * the main looper and waits for Compose, so every action is followed by idle() or an until() poll.
 */
package com.quaranex.max

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.manager.CustomDownloadManager
import com.quaranex.max.ui.adapter.EpisodeAdapter
import com.quaranex.max.ui.player.CSPlayer
import com.quaranex.max.util.MkvUtils
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer.CURRENT_STATE_PLAYING
import com.zhkg.yuntu.YunTuSdk
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The video page, each job from the start through video_detail/{vodId}. */
class PlayerTest : AppTest() {
    /**
     * Set by the first open() or directly by a test; later open() calls reuse it, so back()
     * followed by open() stays in the same activity.
     */
    private lateinit var activity: MainActivity

    /**
     * GSYVideoType keeps the show type in static state, and one test switches it to
     * SCREEN_MATCH_FULL; resetting it keeps later tests on the default.
     */
    @After
    fun tearDown() = GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)

    /**
     * Registers base + media/<code>.wav under the server's current base, the same address
     * api/video/analysis answers with. MediaInfo takes the duration in ms and a 100 ms preparation
     * delay. A code left out has no media info for that URL, which the error test relies on.
     */
    private fun media(duration: Int, vararg codes: String) = codes.forEach {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${ApiServer.base}media/$it.wav"), ShadowMediaPlayer.MediaInfo(duration, 100))
    }

    /**
     * Runs what falls due within ms of virtual main-looper time, then waits for Compose to settle;
     * 200 ms is the step used after every action.
     */
    private fun idle(ms: Long = 200) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        compose.waitForIdle()
    }

    /**
     * Checks before idling, so a condition that is already true returns without moving time. Each
     * round advances 200 ms of looper time and sleeps 10 ms of real time so server threads can
     * answer; 150 rounds give about 30 s of virtual time before the test fails.
     */
    override fun until(condition: () -> Boolean) {
        repeat(150) {
            if (condition()) return
            idle()
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Idles after every text click so the tap's effects have run before the next step.
     */
    override fun click(text: String) = super.click(text).also { idle() }

    /**
     * Depth-first search for the first CSPlayer in the tree; null while no video page is on
     * screen.
     */
    private fun find(view: View): CSPlayer? = view as? CSPlayer ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }

    /**
     * Acts on currentPlayer, not on the found view itself, so calls reach whichever instance GSY
     * reports as current; the !! fails the test when no player is in the tree.
     */
    private fun player(): CSPlayer = find(activity.window.decorView)!!.currentPlayer

    private fun position() = player().gsyVideoManager.currentPosition

    /**
     * Unlike player(), this gives false instead of throwing while no player exists, so
     * until(::playing) can start polling from the home page.
     */
    private fun playing() = find(activity.window.decorView)?.currentPlayer?.currentState == CURRENT_STATE_PLAYING

    /** Opens [name] from the home page, started if need be, and waits until it plays. */
    private fun open(name: String, play: Boolean = true) {
        // The activity is launched only on the first call; after back() the same activity is
        // reused.
        if (!::activity.isInitialized) activity = launch().get()
        waitText(name)
        click(name)
        // play = false lets a test wait for another state instead, such as the error panel.
        if (play) until(::playing)
    }

    private fun back() {
        // Goes through the back dispatcher, as a system back press would, then idles a full second
        // so the page can close and save before the next step.
        activity.onBackPressedDispatcher.onBackPressed()
        idle(1000)
    }

    /**
     * The id is looked up inside the player only, so only controls in the player's layout are
     * found.
     */
    private fun clickView(id: Int) = player().findViewById<View>(id).performClick().also { idle() }

    /**
     * The latest dialog Robolectric has recorded; idling afterwards lets its list be laid out and
     * bound before rows are clicked.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { idle() }

    private fun clickItem(dialog: Dialog, list: Int, position: Int) {
        // A holder exists only for a row that has been laid out; the !! fails the test when the
        // row is missing.
        dialog.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** A finger put down at [fraction] of the bar and lifted. */
    private fun drag(bar: SeekBar, fraction: Float) {
        // Touch x lies on the track between the paddings. For example, width 600, paddings 20 and
        // 20 and fraction 0.1 give 20 + 560 × 0.1 = 76 px.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * fraction
        val t = SystemClock.uptimeMillis()
        // Down and up at the same point 50 ms apart, with no move between, so the bar jumps
        // straight to that point.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.height / 2f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.height / 2f, 0))
        idle()
    }

    private fun danmaku(): List<String> {
        // The danmaku view is drawn into an offscreen 720×400 bitmap, and the canvas shadow
        // records every text drawn, which gives the list of danmaku on screen.
        val canvas = Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888))
        player().danmaku.draw(canvas)
        val shadow = shadowOf(canvas)
        return (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it).text }
    }

    @Test
    fun detailsLoadAndFirstEpisodePlays() {
        media(60_000, "1a1")
        // Seeds a history row for vodId 99. The page is expected to list it, and opening it should
        // show the details call's 404 message after the page's error prefix.
        runBlocking { entryPoint.playerHistoryDao().insertHistory(PlayerHistory(vodId = 99, name = "已下架", flag = 1)) }
        open("山河故人")
        // The title joins the video name and the first episode's label, which shows that episode 0
        // was chosen.
        assertEquals("山河故人 第1集", player().findViewById<TextView>(R.id.title).text.toString())
        assertTrue(shown("第3集"))
        back()
        click("收藏")
        waitText("已下架")
        click("已下架")
        waitText("加载失败：视频不存在")
    }

    @Test
    fun sourceAndEpisodeChangeAndHistoryRestoresThem() {
        media(60_000, "1a1")
        media(70_000, "1b1")
        media(80_000, "1b3")
        open("山河故人")
        clickView(R.id.episode)
        dialog().dismiss()
        clickView(R.id.source)
        // Row 1 of the source list is the second source; the source dialog reuses the rv_episode
        // list id.
        clickItem(dialog(), R.id.rv_episode, 1)
        // A duration of 70 000 ms tells 1b1 from 1a1 (60 000 ms), because playing() alone could
        // still be true for the old media.
        until { playing() && player().playerSource?.sourceCode == "line2" && player().duration == 70_000L }
        clickView(R.id.episode)
        val episodes = dialog()
        // The third episode of the new source must carry code 1b3, the one registered at 80 000
        // ms.
        assertEquals("1b3", (episodes.findViewById<RecyclerView>(R.id.rv_episode).adapter as EpisodeAdapter).getItem(2)?.playerCode)
        clickItem(episodes, R.id.rv_episode, 2)
        until { playing() && player().episodeIndex == 2 && player().duration == 80_000L }
        // Seeking to 20 s gives a position that the reopened page must resume at or beyond.
        player().gsyVideoManager.seekTo(20_000)
        idle()
        back()
        open("山河故人")
        // History must restore source, episode and position together; >= allows the clock to have
        // run on after the restore.
        until { player().playerSource?.sourceCode == "line2" && player().episodeIndex == 2 && position() >= 20_000 }
    }

    @Test
    fun creditsSkipOpeningAndClosingAndAreSavedPerVideo() {
        media(200_000, "1a1", "1a2", "2a1")
        open("山河故人")
        clickView(R.id.head_tail)
        val credits = dialog()
        // Dragged at once, before the switch's first save has returned.
        credits.findViewById<View>(R.id.switch_open).performClick()
        val bar = credits.findViewById<SeekBar>(R.id.sb_opening_credits)
        // Fractions rather than fixed seconds: the seconds each bar yields depend on its max, so
        // the test reads bar.progress afterwards instead of assuming a value.
        drag(bar, 0.1f)
        drag(credits.findViewById(R.id.sb_closing_credits), 0.2f)
        val opening = bar.progress
        assertTrue(opening > 0)
        // The label shows the bar's progress followed by 秒.
        assertEquals("${opening}秒", credits.findViewById<TextView>(R.id.tv_opening_credits_time).text.toString())
        credits.dismiss()
        // 45 s before the end, inside the closing credits: one step on, to the next episode past its opening.
        player().gsyVideoManager.seekTo(155_000)
        // A second of looper time lets the player notice it is inside the closing credits and move
        // on to episode 1.
        idle(1000)
        assertEquals(1, player().episodeIndex)
        // The next episode must start at least opening × 1000 ms in, because opening is in seconds
        // and position is in ms.
        until { playing() && position() >= opening * 1000L }
        // Switched off, the closing credits play.
        clickView(R.id.head_tail)
        // The head_tail button shows the same dialog again, so the earlier reference still reaches
        // its switch, which now turns the skip off.
        credits.findViewById<View>(R.id.switch_open).performClick()
        credits.dismiss()
        player().gsyVideoManager.seekTo(155_000)
        idle(1000)
        // With skipping off, seeking into the closing credits leaves the episode index at 1.
        assertEquals(1, player().episodeIndex)
        back()
        open("山河故人")
        // Credits are saved per video: reopening restores the opening time and the off state,
        // while another video has none, so its credits are null.
        assertEquals(opening.toLong(), player().credits?.openingTime)
        assertFalse(player().credits!!.isOpen)
        back()
        open("星际旅人")
        assertEquals(null, player().credits)
    }

    @Test
    fun speedScaleAndDanmakuSettingsSendAndPictureInPicture() {
        media(600_000, "1a1")
        open("山河故人")
        // Waits until the danmaku seeded for this episode has been drawn.
        until { danmaku().contains("前排围观") }
        clickView(R.id.speed)
        // Picks row 0 of the speed list. The check below needs the danmaku clock to gain at least
        // 1 800 ms over one second of looper time, so this speed is at least 1.8×.
        clickItem(dialog(), R.id.rv_episode, 0)
        val controller = player().getDanmakuController()
        val start = controller.playTime
        idle(1000)
        assertTrue(controller.playTime - start >= 1800)
        clickView(R.id.scale)
        // Row 1 of the scale list must set GSY's global show type to SCREEN_MATCH_FULL.
        clickItem(dialog(), R.id.rv_episode, 1)
        assertEquals(GSYVideoType.SCREEN_MATCH_FULL, GSYVideoType.getShowType())

        clickView(R.id.iv_danmu_setting)
        val settings = dialog()
        settings.findViewById<View>(R.id.iv_font_large).performClick()
        clickItem(settings, R.id.rv_scope, 1)
        drag(settings.findViewById(R.id.sb_argb), 0.5f)
        val config = MkvUtils.danmakuConfig
        // Each of the three choices must reach the stored config: the large font gives 54f, scope
        // row 1 gives 8 lines, and a half-way drag on the alpha bar must land between 100 and 155.
        assertEquals(54f, config.textSize)
        assertEquals(8, config.textLineCount)
        assertTrue(config.textArgb in 100..155)
        settings.dismiss()

        clickView(R.id.iv_danmu_input)
        val input = dialog()
        val edit = input.findViewById<EditText>(R.id.et_dm)
        edit.setText("  ")
        input.findViewById<View>(R.id.btn_send_dm).performClick()
        idle()
        // Text of only spaces is refused before sending, so the input dialog stays open.
        assertTrue(input.isShowing)
        edit.setText("好看")
        input.findViewById<View>(R.id.btn_send_dm).performClick()
        idle()
        // Sent text is drawn locally at once.
        assertTrue(danmaku().contains("好看"))
        // The text must also reach the server and be listed for video 1, episode 0; until() polls
        // because the post runs off the main thread.
        until { URL("${ApiServer.base}api/danmaku?videoId=1&episodeIndex=0").readText().contains("好看") }

        clickView(R.id.pip)
        assertTrue(activity.isInPictureInPictureMode)
        // The mode-change callback is delivered by hand, so the player's reaction to
        // picture-in-picture, hiding the danmaku, is reached.
        activity.onPictureInPictureModeChanged(true, Configuration())
        idle()
        assertEquals(View.INVISIBLE, player().danmaku.visibility)
    }

    @Test
    fun playbackErrorShowsRetryAndSwitchesSource() {
        // Only the second source's code is registered, so the first source has no media info and
        // playback fails.
        media(60_000, "1b1")
        open("山河故人", play = false)
        until { find(activity.window.decorView)?.findViewById<View>(R.id.rl_error)?.visibility == View.VISIBLE }
        // The error panel offers to switch to the next source.
        assertTrue(player().findViewById<TextView>(R.id.tv_next_source).text.startsWith("切换源"))
        // With no click, the player is expected to move to line2 by itself and hide the panel.
        until { playing() && player().playerSource?.sourceCode == "line2" }
        assertEquals(View.INVISIBLE, player().findViewById<View>(R.id.rl_error).visibility)
    }

    @Test
    fun adGateNoFillResumesAndRewardGivesFreeTime() {
        media(400_000, "1a1", "1a2")
        activity = launch().get()
        // Waits for api/config to be stored, so the ad rules are known before playback starts.
        until { MkvUtils.commonConfig != null }
        open("山河故人")
        val fullAd = { player().findViewById<View>(R.id.ll_full_ad).visibility }
        player().gsyVideoManager.seekTo(301_000)
        // Seeking to 301 s must bring up the full-screen ad and pause playback.
        until { fullAd() == View.VISIBLE && !playing() }
        // With no ad fill, the action resumes playback and grants no free time.
        clickView(R.id.tv_ad_action)
        until { fullAd() == View.INVISIBLE && playing() }
        assertEquals(0L, MkvUtils.freeDuration)

        // Seeking to 0.5 s before the end moves playback to episode 1, where the gate can trigger
        // again.
        player().gsyVideoManager.seekTo(399_500)
        until { playing() && player().episodeIndex == 1 }
        // A filled ad leads to the reward path.
        YunTuSdk.testFill = true
        player().gsyVideoManager.seekTo(301_000)
        until { fullAd() == View.VISIBLE }
        clickView(R.id.tv_ad_action)
        until { fullAd() == View.INVISIBLE && playing() }
        // freeDuration holds an end time in epoch ms, so a reward moves it into the future.
        assertTrue(MkvUtils.freeDuration > System.currentTimeMillis())
    }

    @Test
    fun bookmarkShareAndCache() {
        media(60_000, "1a1")
        addShareHandler()
        open("山河故人")
        click("收藏")
        waitText("已收藏")
        click("分享")
        // The shared text must start with the title inside 《》.
        assertTrue(sharedText(activity).startsWith("《山河故人》"))
        click("缓存")
        // Caching must queue the current episode's media URL in the download list.
        assertTrue(CustomDownloadManager.getDownloadList().any { it.url.endsWith("/media/1a1.wav") })

        back()
        // From the home page, after back(), the bookmarked title must be listed under the bookmark
        // tab.
        click("收藏")
        // The bottom bar's and the bookmark tab's; the bar's is already selected.
        compose.onAllNodesWithText("收藏").apply { fetchSemanticsNodes().indices.forEach { get(it).performClick() } }
        idle()
        compose.onNodeWithText("山河故人").assertExists()
        assertFalse(shown("暂无记录"))
    }
}
