package com.quaranex.max

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import apiserver.ApiServer
import com.quaranex.max.manager.SyncWorkManager
import com.quaranex.max.util.MkvUtils
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Search, messages and the invitation, each from MainActivity against the API stand-in server. A
 * phone-sized screen keeps Mine's function grid clear of the bottom bar.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class MsgSearchTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun stop() = ApiServer.stop()

    private fun launch(login: Boolean): Activity {
        ApiServer.start()
        if (login) {
            val app: Application = ApplicationProvider.getApplicationContext()
            val api = EntryPointAccessors.fromApplication(app, SyncWorkManager.SyncEntryPoint::class.java).apiService()
            MkvUtils.userInfo = runBlocking { api.login("demo", "123456").data }
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun shows(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Work the main looper too, where the answers of the server come back. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(5000) {
        ShadowLooper.idleMainLooper()
        condition()
    }

    private fun unread() = compose.onAllNodesWithText("未读").fetchSemanticsNodes().size

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun searchKeepsHistoryAndOpensTheVideo() {
        launch(login = false)
        click("搜索影片")
        click("搜索")
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast())
        assertTrue(MkvUtils.searchHistory.isEmpty())

        compose.onNode(hasSetTextAction()).performTextInput("星际")
        click("搜索")
        shows("星际旅人")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("山河")
        click("搜索")
        shows("山河故人")
        assertEquals(listOf("山河", "星际"), MkvUtils.searchHistory.reversed())

        click("山河故人")
        // The detail page of that video, with its episodes from the server.
        shows("第1集")
    }

    @Test
    fun messagesReadAnnouncementsAndPostToTheGuestbook() {
        launch(login = true)
        // HomeViewModel stores the server's announcements at start.
        until { MkvUtils.announcement != null }
        click("我的")
        click("消息公告")
        shows("希望多上些纪录片")
        assertEquals(2, unread())

        click("欢迎使用")
        shows("新版上线，欢迎体验。")
        compose.onNodeWithContentDescription("返回").performClick()
        until { unread() == 1 }

        click("留言")
        click("提交")
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast())
        compose.onNode(hasSetTextAction()).performTextInput("希望加上字幕")
        click("提交")
        until { ShadowToast.getTextOfLatestToast() == "留言成功" }
        // Back on the list, whose reload brings the new post.
        until { compose.onAllNodesWithText("提交").fetchSemanticsNodes().isEmpty() }
        shows("希望加上字幕")

        click("希望多上些纪录片")
        shows("回复：已收到，近期上线")
    }

    @Test
    fun invitationShowsAndSharesTheCode() {
        val activity = launch(login = true)
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_SEND).setType("text/plain"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "share"; name = "Share" } }
        )
        click("我的")
        // The user is refreshed from the server first; its loading dialog must be gone.
        until { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        click("邀请好友，升级会员")
        shows("DEMO88")
        click("分享邀请码")
        val chooser = shadowOf(activity).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("DEMO88"))
    }
}
