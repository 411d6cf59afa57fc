/*
 * Base class for every Robolectric test here. Before each test it starts the API server and
 * installs a WorkManager that runs work on a synchronous executor. After each test it stops the
 * server and resets YunTuSdk.testFill. Subclasses call launch to build MainActivity and logIn to
 * store a user without the UI. They drive and poll the Compose tree through until, shown and
 * click, and reach Hilt-provided services through entryPoint for direct calls.
 */
package com.quaranex.max

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import apiserver.ApiServer
import com.quaranex.max.manager.SyncWorkManager
import com.quaranex.max.util.MkvUtils
import com.zhkg.yuntu.YunTuSdk
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** What the tests share: the API stand-in server, the app's start, its ApiService and DAO, waits on screen. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * An empty rule launches nothing itself, so finders see Compose content only once a test has
     * launched an activity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * This is a getter, so the entry point is fetched from the application again on every use.
     */
    val entryPoint get() = EntryPointAccessors.fromApplication(app, SyncWorkManager.SyncEntryPoint::class.java)

    @Before
    fun startServer() {
        ApiServer.start()
        // SynchronousExecutor runs enqueued work on the calling thread, so its effects are visible
        // as soon as the enqueue returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    @After
    fun stopServer() {
        ApiServer.stop()
        YunTuSdk.testFill = false
    }

    fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    fun logIn() {
        // The returned user is stored in MkvUtils, which is where later steps read the token and
        // user from.
        MkvUtils.userInfo = runBlocking { entryPoint.apiService().login("demo", "123456").data }
    }

    /** Idles the main looper, where the server's answers come back, before each check. */
    open fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    /**
     * fetchSemanticsNodes returns an empty list on no match instead of throwing, so this can be
     * polled.
     */
    fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    fun waitText(text: String) = until { shown(text) }

    /**
     * Only the first match in tree order is clicked when the text appears in several places.
     */
    open fun click(text: String) = compose.onAllNodesWithText(text).onFirst().performClick()

    /**
     * Only the latest toast is compared, so an older toast with the same text still passes if none
     * came after it.
     */
    fun toast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Without a resolver for plain-text ACTION_SEND, Robolectric's package manager finds no share
     * target.
     */
    fun addShareHandler() = shadowOf(app.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_SEND).setType("text/plain"),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "share"; name = "Share" } }
    )

    /**
     * Expects the next started activity to wrap the send intent in EXTRA_INTENT, and returns that
     * inner intent's text; either !! throws when no such intent or text was started.
     */
    fun sharedText(activity: Activity) = shadowOf(activity).nextStartedActivity
        .getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
}
