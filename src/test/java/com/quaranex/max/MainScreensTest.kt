/*
 * Drives MainActivity's pages end to end against the API server. It covers start-up dialogs and
 * sync scheduling, bottom-bar tabs, theme switching, account flows, favourites editing, search,
 * and messages. Server answers arrive asynchronously, so every step waits by polling the Compose
 * tree through until, waitText or gone. The private helpers wrap repeated gestures such as
 * clicking a bottom-bar item by its description, or filling and confirming the login dialog.
 * Values the screens store in MkvUtils are read directly to confirm each step's effect.
 */
package com.quaranex.max

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import androidx.work.WorkManager
import apiserver.ApiServer
import com.quaranex.max.data.local.eneity.PlayerHistory
import com.quaranex.max.manager.SyncWorkManager
import com.quaranex.max.ui.dialog.ThemeItem
import com.quaranex.max.util.MkvUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The jobs run from MainActivity's pages; a phone-sized screen keeps Mine's grid clear of the bottom bar. */
class MainScreensTest : AppTest() {
    /** A clickable icon without text or description, e.g. the settings or select-all icon. */
    private val bareIcon = SemanticsMatcher("bare clickable icon") {
        // Excluding nodes with a Role keeps tabs, checkboxes and role-bearing buttons out of the
        // match.
        it.config.contains(SemanticsActions.OnClick) && SemanticsProperties.Text !in it.config &&
            SemanticsProperties.ContentDescription !in it.config && SemanticsProperties.Role !in it.config
    }

    private fun gone(text: String) = until { !shown(text) }

    private fun tab(title: String) = compose.onNodeWithContentDescription(title).performClick()

    /**
     * Types into the only editable field; with several on screen, onNode would throw.
     */
    private fun input(text: String) = compose.onNode(hasSetTextAction()).performTextInput(text)

    /**
     * Each field is found by its label text and typed into.
     */
    private fun fill(vararg fields: Pair<String, String>) = fields.forEach { (label, text) -> compose.onNodeWithText(label).performTextInput(text) }

    private fun login(password: String = "123456") {
        click("请登录")
        fill("用户名" to "demo", "密码" to password)
        click("确定")
    }

    @Test
    fun startShowsMainPageThenStoredDialogsAndEnqueuesSync() {
        val first = launch()
        waitText("搜索影片")
        until { MkvUtils.announcement != null }
        // The first launch stores the announcement and sets the upgrade flag; closing it lets the
        // second launch show both as dialogs.
        first.pause().stop().destroy()
        assertTrue(MkvUtils.upgradeFlag)

        launch()
        waitText("发现新版本 1.1.0")
        assertTrue(shown("新版上线，欢迎体验。"))
        click("知道了")
        click("以后再说")
        gone("欢迎使用")
        gone("发现新版本 1.1.0")
        // Two launches enqueue one sync each, both tagged with the worker's class name.
        assertEquals(2, WorkManager.getInstance(app).getWorkInfosByTag(SyncWorkManager::class.java.name).get().size)
    }

    @Test
    fun bottomBarSwitchesPagesAndListsComeFromServer() {
        launch()
        waitText("故宫的猫")
        tab("直播")
        waitText("星际旅人")
        assertFalse(shown("搜索影片"))
        tab("收藏")
        waitText("编辑")
        tab("我的")
        waitText("常用功能")
        tab("排行榜")
        // Rank and title sit in one merged node, so matching both texts on a single node checks
        // each title's rank.
        until { compose.onAllNodes(hasText("1") and hasText("星际旅人")).fetchSemanticsNodes().size == 1 }
        compose.onNode(hasText("4") and hasText("故宫的猫")).assertExists()
        click("故宫的猫")
        waitText("简介")
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    fun themeSwitchRethemes() {
        val activity = launch().get()
        val bars = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        // The default light theme starts with dark status-bar icons; Dark is expected to switch
        // them.
        assertTrue(bars.isAppearanceLightStatusBars)
        tab("我的")
        click("切换主题")
        click(ThemeItem.Dark.name)
        // The theme picker counts as closed once its Light entry is gone.
        gone(ThemeItem.Light.name)
        assertEquals(ThemeItem.Dark.id, MkvUtils.globalTheme)
        assertFalse(bars.isAppearanceLightStatusBars)
    }

    @Test
    fun loginInvitationShareEditNameLogoutAndRegister() {
        val activity = launch().get()
        addShareHandler()
        tab("我的")
        // Without a user, the member card asks to log in.
        click("邀请好友，升级会员")
        click("确定")
        // Confirming the empty dialog toasts a prompt; 取消 closes it before the real attempts.
        toast("请输入用户名和密码")
        click("取消")
        login(password = "wrong")
        toast("用户名或密码错误")
        login()
        waitText("演示用户")

        // The user is refreshed from the server first; its loading dialog must be gone.
        until { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        click("邀请好友，升级会员")
        waitText("DEMO88")
        click("分享邀请码")
        assertTrue(sharedText(activity).contains("DEMO88"))
        compose.onNodeWithContentDescription("返回").performClick()
        click("分享应用")
        // The app share text embeds the invitation code and the server base URL.
        assertEquals("一起来看片！我的邀请码：DEMO88，下载：${ApiServer.base}", sharedText(activity))
        click("访问官网")
        assertEquals(ApiServer.base, shadowOf(activity).nextStartedActivity.dataString)

        click("演示用户")
        compose.onNodeWithText("昵称").performTextReplacement("新名字")
        click("确定")
        waitText("新名字")
        assertEquals("新名字", MkvUtils.userInfo?.user?.nickName)

        // Index 0 takes the first bare icon in tree order, the one leading to 退出登录.
        compose.onAllNodes(bareIcon)[0].performClick()
        click("退出登录")
        click("确定")
        toast("已退出登录")
        waitText("请登录")
        assertEquals(null, MkvUtils.userInfo)

        click("请登录")
        click("没有账号？去注册")
        fill("用户名" to "newbie", "密码" to "pw", "昵称" to "新人")
        click("确定")
        waitText("新人")
    }

    @Test
    fun favouritesTabsEditSelectAllAndDelete() {
        val dao = entryPoint.playerHistoryDao()
        runBlocking {
            // Row 1 (0x01) shows only under 历史, and row 3 (0x11) under both tabs, as the tab
            // checks below confirm; updatedAt puts 甲片 first.
            dao.insertHistory(PlayerHistory(vodId = 1, name = "甲片", flag = 0x01, updatedAt = 2))
            dao.insertHistory(PlayerHistory(vodId = 3, name = "丙片", flag = 0x11, updatedAt = 1))
        }
        launch()
        tab("收藏")
        waitText("甲片")
        // The Tab role singles out the page's tab from other nodes reading 收藏.
        val bookmarks = hasText("收藏") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
        compose.onNode(bookmarks).performClick()
        gone("甲片")
        assertTrue(shown("丙片"))
        click("历史")
        waitText("甲片")

        click("编辑")
        click("删除")
        toast("请选择需要删除的记录")
        // In edit mode the select-all icon is the only bare icon, and it checks both history rows.
        compose.onNode(bareIcon).performClick()
        until { compose.onAllNodes(isOn()).fetchSemanticsNodes().size == 2 }
        click("删除")
        waitText("是否删除选中的2条记录")
        click("确定")
        waitText("暂无记录")
        // Deleting both from history removes row 1 and leaves row 3 as bookmark-only 0x10.
        assertEquals(listOf(0x10), runBlocking { dao.getAllHistories().map { it.flag } })
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    fun searchKeepsHistoryAndOpensTheVideo() {
        launch()
        click("搜索影片")
        click("搜索")
        toast("请输入搜索关键字")
        assertTrue(MkvUtils.searchHistory.isEmpty())
        input("星际")
        click("搜索")
        waitText("星际旅人")
        // Clearing first keeps the second keyword from being appended to the first.
        compose.onNode(hasSetTextAction()).performTextClearance()
        input("山河")
        click("搜索")
        waitText("山河故人")
        // History keeps the newest last, so reversed it reads 山河 then 星际; the empty search stored
        // nothing.
        assertEquals(listOf("山河", "星际"), MkvUtils.searchHistory.reversed())
        click("山河故人")
        waitText("第1集")
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    fun messagesReadAnnouncementsAndPostToTheGuestbook() {
        logIn()
        launch()
        // HomeViewModel stores the server's announcements at start.
        until { MkvUtils.announcement != null }
        tab("我的")
        click("消息公告")
        waitText("希望多上些纪录片")
        val unread = { compose.onAllNodesWithText("未读").fetchSemanticsNodes().size }
        // Both announcements start unread; opening 欢迎使用 marks it read, leaving one once back on
        // the list.
        assertEquals(2, unread())
        click("欢迎使用")
        waitText("新版上线，欢迎体验。")
        compose.onNodeWithContentDescription("返回").performClick()
        until { unread() == 1 }

        click("留言")
        click("提交")
        toast("请输入留言内容")
        input("希望加上字幕")
        click("提交")
        toast("留言成功")
        // Back on the list, whose reload brings the new post.
        gone("提交")
        waitText("希望加上字幕")
        click("希望多上些纪录片")
        // Opening a post shows the reply stored with it.
        waitText("回复：已收到，近期上线")
    }
}
