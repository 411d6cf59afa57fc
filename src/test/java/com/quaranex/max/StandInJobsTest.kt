/*
 * Checks the app's storage, ad and video-engine helpers away from the UI. MkvUtils properties are
 * written through MMKV and read back. The ad helpers run once with YunTuSdk.testFill off and once
 * with it on, and their callbacks are recorded. VideoEngineHelper is set up twice to show that
 * only the first set-up counts. Static state the helpers share, such as testFill and the
 * TTVideoEngine values, is read right after the calls that change it.
 */
package com.quaranex.max

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.bykv.vk.component.ttvideo.TTVideoEngine
import com.bykv.vk.component.ttvideo.log.VideoEventEngineUploader
import com.bykv.vk.component.ttvideo.mediakit.medialoader.AVMDLLog
import com.bykv.vk.component.ttvideo.utils.TTVideoEngineLog
import com.bytedance.sdk.component.videoengine.VideoEngineHelper
import com.common.ad.ad.AdConfig
import com.common.ad.ad.RewardListener
import com.quaranex.max.entity.config.DanmakuConfig
import com.quaranex.max.entity.response.AnnouncementBean
import com.quaranex.max.entity.response.ConfigBean
import com.quaranex.max.entity.response.UpgradeBean
import com.quaranex.max.entity.response.UserBean
import com.quaranex.max.ui.dialog.ThemeItem
import com.quaranex.max.util.MkvUtils
import com.tencent.mmkv.MMKV
import com.zhkg.yuntu.YunTuSdk
import com.zhkg.yuntu.domain.YunTuError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The jobs that run on the stand-ins: stored settings, ads and the video engine set-up. */
class StandInJobsTest : AppTest() {
    @Test
    fun mkvUtilsKeepsEveryProperty() {
        // MMKV must be initialised with the app context before any MkvUtils property is read or
        // written.
        MMKV.initialize(app)
        val danmaku = DanmakuConfig(isOpen = false, textSize = 20f, textLineCount = 2, textArgb = 128)
        val user = UserBean("token", UserBean.User(id = 7, nickName = "n", freeDuration = 3))
        val config = ConfigBean(ConfigBean.AdConfig(appid = "a", duration = 2), ConfigBean.CommonConfig("s", "w"))
        val upgradeBean = UpgradeBean(2, "1.1", "c", "u")
        val notice = AnnouncementBean(id = 1, title = "t", unread = 0)
        // A linked set keeps insertion order, so "b" before "a" shows that the stored order is
        // kept rather than sorted.
        MkvUtils.searchHistory = linkedSetOf("b", "a")
        MkvUtils.danmakuConfig = danmaku
        MkvUtils.upgradeFlag = true
        MkvUtils.userInfo = user
        MkvUtils.commonConfig = config
        MkvUtils.upgrade = upgradeBean
        MkvUtils.globalTheme = ThemeItem.Dark.id
        MkvUtils.freeDuration = 3_600_000L
        MkvUtils.announcement = notice
        // One list comparison covers every property; searchHistory is turned into a list so its
        // order is compared too.
        assertEquals(listOf(listOf("b", "a"), danmaku, true, user, config, upgradeBean, ThemeItem.Dark.id, 3_600_000L, notice),
            MkvUtils.run { listOf(searchHistory.toList(), danmakuConfig, upgradeFlag, userInfo, commonConfig, upgrade, globalTheme, freeDuration, announcement) })
        // Setting null must clear the stored user rather than keep the old one.
        MkvUtils.userInfo = null
        assertNull(MkvUtils.userInfo)
    }

    @Test
    fun adsAnswerNoFillUntilATestFillsThem() {
        assertEquals(true, runBlocking { AdConfig.initAdSdk(app, "app-id") })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        val listener = object : RewardListener {
            override fun onVideoAdLoadSuccess() { events += "loaded" }

            override fun onVideoAdLoadError(code: Int?) { events += "error $code" }

            override fun onVideoAdClosed() { events += "closed" }

            override fun onVideoRewarded() { events += "rewarded" }
        }
        // Without fill, only the reward load reports, with NO_FILL. With fill, the reward goes
        // loaded, rewarded, closed in that order. The interstitial and splash loads add no events
        // because they don't take the listener.
        mapOf(false to listOf("error ${YunTuError.NO_FILL}"), true to listOf("loaded", "rewarded", "closed")).forEach { (fill, expected) ->
            events.clear()
            YunTuSdk.testFill = fill
            AdConfig.loadInterstitial(activity, "interstitial")
            AdConfig.loadRewardVideoAd(activity, "reward", listener)
            assertNotNull(loadSplashAndIdle(activity))
            // In neither case is an ad view left in the activity's content.
            assertEquals(0, activity.findViewById<ViewGroup>(android.R.id.content).childCount)
            assertEquals(expected, events)
        }
    }

    /** What loadSplashAd resumed with once the main looper idles; null if it never did. */
    private fun loadSplashAndIdle(activity: Activity): Any? {
        var result: Any? = null
        // Unconfined runs the coroutine at once on this thread up to its first suspension; idling
        // the main looper lets it resume and set result, which stays null if it never resumed.
        CoroutineScope(Dispatchers.Unconfined).launch { result = AdConfig.loadSplashAd(activity, "splash") }
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun videoEngineIsSetUpOnce() {
        val engine = VideoEngineHelper.createEngine(app)
        VideoEngineHelper.createEngine(app)
        // The second createEngine must not start the data loader again, so the count stays at 1.
        assertEquals(1, TTVideoEngine.dataLoaderStartCount)
        // The int options createEngine set on the first engine, read back by key.
        assertEquals(listOf(1, 10, 10), listOf(160, 11, 12).map { engine.getIntOption(it) })
        assertEquals(2, engine.maxRetryCount)
        assertTrue(engine.isScreenOnWhilePlaying)

        val uploader = object : VideoEventEngineUploader {}
        VideoEngineHelper.initEngineSettings(app, "/cache", 9, arrayOf("dns"), longArrayOf(60), uploader)
        // The second call's values are ignored: the stored string, int and uploader still come
        // from the first call.
        VideoEngineHelper.initEngineSettings(app, "/other", 8, null, null, null)
        assertEquals("/cache", TTVideoEngine.getStringValue(0))
        assertEquals(9, TTVideoEngine.getIntValue(1))
        assertSame(uploader, TTVideoEngine.videoEventUploader)

        VideoEngineHelper.setLogEnabled(true)
        assertEquals(1, TTVideoEngineLog.getLevel(1))
        assertEquals(1, AVMDLLog.getLevel(1))
        // Turning logging off sets the level back to 0.
        VideoEngineHelper.setLogEnabled(false)
        assertEquals(0, TTVideoEngineLog.getLevel(1))
    }
}
