package com.quaranex.max

import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import apiserver.ApiServer
import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.manager.SyncWorkManager
import com.quaranex.max.ui.dialog.ThemeItem
import com.quaranex.max.util.MkvUtils
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import androidx.core.view.WindowCompat
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The jobs run from MainActivity: the main page, its bottom bar, Mine, Settings and Favourites. */
@RunWith(RobolectricTestRunner::class)
class MainScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** A clickable icon without text or description, e.g. the settings or select-all icon. */
    private val bareIcon = SemanticsMatcher("bare clickable icon") {
        it.config.contains(SemanticsActions.OnClick) && SemanticsProperties.Text !in it.config &&
            SemanticsProperties.ContentDescription !in it.config && SemanticsProperties.Role !in it.config
    }

    @Before
    fun start() {
        ApiServer.start()
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun stop() = ApiServer.stop()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Idles the main looper before each check, since the condition may not touch Compose. */
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    private fun waitText(text: String) = waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) = waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun tab(title: String) = compose.onNodeWithContentDescription(title).performClick()

    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun login(username: String = "demo", password: String = "123456") {
        click("请登录")
        compose.onNodeWithText("用户名").performTextInput(username)
        compose.onNodeWithText("密码").performTextInput(password)
        click("确定")
    }

    @Test
    fun startShowsMainPageThenStoredDialogsAndEnqueuesSync() {
        val first = launch()
        waitText("搜索影片")
        waitUntil { MkvUtils.announcement != null }
        first.pause().stop().destroy()
        assertTrue(MkvUtils.upgradeFlag)

        launch()
        waitText("发现新版本 1.1.0")
        compose.onNodeWithText("新版上线，欢迎体验。").assertExists()
        click("知道了")
        click("以后再说")
        gone("欢迎使用")
        gone("发现新版本 1.1.0")
        val syncs = WorkManager.getInstance(app).getWorkInfosByTag(SyncWorkManager::class.java.name).get()
        assertEquals(2, syncs.size)
    }

    @Test
    fun bottomBarSwitchesPages() {
        launch()
        waitText("搜索影片")
        tab("直播")
        waitText("星际旅人")
        compose.onNodeWithText("搜索影片").assertDoesNotExist()
        tab("收藏")
        waitText("编辑")
        tab("我的")
        waitText("常用功能")
        tab("首页")
        waitText("搜索影片")
    }

    @Test
    fun homeAndHotListsComeFromServerAndOpenVideo() {
        launch()
        waitText("故宫的猫")
        tab("排行榜")
        waitUntil { compose.onAllNodes(hasText("1") and hasText("星际旅人")).fetchSemanticsNodes().size == 1 }
        compose.onNode(hasText("4") and hasText("故宫的猫")).assertExists()
        tab("首页")
        waitText("故宫的猫")
        click("故宫的猫")
        waitText("简介")
        compose.onNodeWithText("搜索影片").assertDoesNotExist()
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    fun themeSwitchRethemes() {
        val activity = launch().get()
        val bars = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        assertTrue(bars.isAppearanceLightStatusBars)
        tab("我的")
        waitText("常用功能")
        click("切换主题")
        waitText(ThemeItem.Dark.name)
        click(ThemeItem.Dark.name)
        gone(ThemeItem.Light.name)
        assertEquals(ThemeItem.Dark.id, MkvUtils.globalTheme)
        assertFalse(bars.isAppearanceLightStatusBars)
    }

    @Test
    fun loginRegisterEditNameAndLogout() {
        launch()
        tab("我的")
        click("请登录")
        click("确定")
        toast("请输入用户名和密码")
        click("取消")
        login(password = "wrong")
        toast("用户名或密码错误")
        login()
        waitText("演示用户")

        click("演示用户")
        compose.onNodeWithText("昵称").performTextReplacement("新名字")
        click("确定")
        waitText("新名字")
        assertEquals("新名字", MkvUtils.userInfo?.user?.nickName)

        compose.onAllNodes(bareIcon)[0].performClick()
        click("退出登录")
        click("确定")
        toast("已退出登录")
        waitText("请登录")
        assertEquals(null, MkvUtils.userInfo)

        click("请登录")
        click("没有账号？去注册")
        compose.onNodeWithText("用户名").performTextInput("newbie")
        compose.onNodeWithText("密码").performTextInput("pw")
        compose.onNodeWithText("昵称").performTextInput("新人")
        click("确定")
        waitText("新人")
    }

    @Test
    fun shareAppAndOpenWebsite() {
        val activity = launch().get()
        waitUntil { MkvUtils.commonConfig != null }
        val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "share"; name = "Share" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), handler)
        tab("我的")
        click("分享应用")
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("一起来看片！我的邀请码：，下载：${ApiServer.base}", share.getStringExtra(Intent.EXTRA_TEXT))
        click("访问官网")
        assertEquals(ApiServer.base, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun clearCache() {
        launch()
        tab("我的")
        click("清理缓存")
        click("确定")
        toast("清理完成")
        gone("否清理缓存文件")
    }

    @Test
    fun memberCardOpensInvitation() {
        launch()
        tab("我的")
        click("邀请好友，升级会员")
        waitText("没有账号？去注册")
        click("取消")
        login()
        waitText("演示用户")
        click("邀请好友，升级会员")
        waitText("我的邀请码")
        compose.onNodeWithText("DEMO88").assertExists()
    }

    @Test
    fun favouritesTabsEditSelectAllAndDelete() {
        val dao = EntryPointAccessors.fromApplication(app, SyncWorkManager.SyncEntryPoint::class.java).playerHistoryDao()
        runBlocking {
            dao.insertHistory(PlayerHistory(vodId = 1, name = "甲片", flag = 0x01, updatedAt = 2))
            dao.insertHistory(PlayerHistory(vodId = 3, name = "丙片", flag = 0x11, updatedAt = 1))
        }
        launch()
        tab("收藏")
        waitText("甲片")
        val bookmarks = hasText("收藏") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
        compose.onNode(bookmarks).performClick()
        gone("甲片")
        compose.onNodeWithText("丙片").assertExists()
        click("历史")
        waitText("甲片")

        click("编辑")
        click("删除")
        toast("请选择需要删除的记录")
        compose.onNode(bareIcon).performClick()
        click("删除")
        compose.onNodeWithText("是否删除选中的2条记录").assertExists()
        click("确定")
        waitText("暂无记录")
        assertEquals(listOf(0x10), runBlocking { dao.getAllHistories().map { it.flag } })

        click("完成")
        compose.onNode(bookmarks).performClick()
        click("丙片")
        waitText("简介")
    }
}
