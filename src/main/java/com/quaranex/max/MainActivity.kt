/*
 * Hosts the app's single activity. It applies edge-to-edge styling from the stored theme and
 * builds a Compose navigation graph of string routes with sliding transitions. It also overlays an
 * announcement dialog and an upgrade prompt. Theme changes arrive as emissions of the view model's
 * changeTheme flow, which re-read MkvUtils.globalTheme and reapply the status bar style. After
 * setContent, onCreate asks the view model for a splash ad, may load an interstitial, and enqueues
 * a one-time background sync.
 */
package com.quaranex.max

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.common.ad.ad.AdConfig
import com.quaranex.max.ext.getStatusBarStyle
import com.quaranex.max.ext.getThemeType
import com.quaranex.max.ext.isEnableInterstitialAd
import com.quaranex.max.ext.withScope
import com.quaranex.max.manager.SyncWorkManager
import com.quaranex.max.ui.download.DownloadScreen
import com.quaranex.max.ui.mine.InvitationScreen
import com.quaranex.max.ui.msg.AddGBook
import com.quaranex.max.ui.msg.FBDetailsScreen
import com.quaranex.max.ui.msg.MsgDetailsScreen
import com.quaranex.max.ui.msg.MsgScreen
import com.quaranex.max.ui.search.SearchScreen
import com.quaranex.max.ui.setting.SettingScreen
import com.quaranex.max.ui.theme.SeeVideoTheme
import com.quaranex.max.util.MkvUtils
import com.quaranex.max.viewmodel.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * viewModels() scopes one HomeViewModel to this activity, so the theme collector and the
     * search route share the same instance.
     */
    private val viewModel: HomeViewModel by viewModels()

    private fun showInterstitialAd() {
        lifecycleScope.withScope({
            // A null commonConfig or adConfig turns the comparison into null == 1, which is false,
            // so no ad loads without remote config; a missing interstitial id is passed as an
            // empty string.
            if (isEnableInterstitialAd() && MkvUtils.commonConfig?.adConfig?.homePageEnable == 1) {
                AdConfig.loadInterstitial(this@MainActivity, MkvUtils.commonConfig?.adConfig?.interstitial ?: "")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContent so the first frame already uses the stored theme's bar style;
        // the theme collector below repeats this call on each change.
        enableEdgeToEdge(MkvUtils.globalTheme.getStatusBarStyle())
        setContent {
            // Held as Compose state so that writing intValue recomposes SeeVideoTheme with the new
            // theme type.
            val theme = remember { mutableIntStateOf(MkvUtils.globalTheme) }
            // Read once when first composed; dismissing the prompt sets it false, and remember
            // does not survive activity recreation, so the flag is read again from MkvUtils
            // afterwards.
            val upgrade = remember { mutableStateOf(MkvUtils.upgradeFlag) }
            // Keyed on the view model, which is fixed for the activity's life, so the collector
            // starts once and is cancelled when the composition leaves; emitted values are ignored
            // and only signal a re-read of the global theme.
            LaunchedEffect(viewModel) {
                launch {
                    viewModel.changeTheme.collectLatest {
                        theme.intValue = MkvUtils.globalTheme
                        enableEdgeToEdge(MkvUtils.globalTheme.getStatusBarStyle())
                    }
                }
            }
            SeeVideoTheme(theme.intValue.getThemeType()) {
                val announcement = remember { mutableStateOf(MkvUtils.announcement) }
                val navController = rememberNavController()
                LaunchedEffect(viewModel) {
                    viewModel.tab
                }
                // The dialog is composed only while an announcement is present.
                announcement.value?.AnnouncementDialog()
                // Forward navigation slides content left over 500 ms and popping slides it right,
                // so going back mirrors going forward.
                NavHost(
                    navController = navController,
                    startDestination = "main",
                    enterTransition = {
                        slideIntoContainer(
                            towards = AnimatedContentTransitionScope.SlideDirection.Left,
                            animationSpec = tween(500)
                        )
                    },
                    exitTransition = {
                        slideOutOfContainer(
                            towards = AnimatedContentTransitionScope.SlideDirection.Left,
                            animationSpec = tween(500)
                        )
                    },
                    popEnterTransition = {
                        slideIntoContainer(
                            towards = AnimatedContentTransitionScope.SlideDirection.Right,
                            animationSpec = tween(500)
                        )
                    },
                    popExitTransition = {
                        slideOutOfContainer(
                            towards = AnimatedContentTransitionScope.SlideDirection.Right,
                            animationSpec = tween(500)
                        )
                    }
                ) {
                    composable("main") { Main(navController) }
                    composable("search") { SearchScreen(navController, viewModel) }
                    composable("download") { DownloadScreen(navController) }
                    composable("history") { HistoryScreen() }
                    composable("message") { MsgScreen(navController) }
                    composable("add_gbook") { AddGBook(navController) }
                    composable("setting") { SettingScreen(navController) }
                    composable("user_invitation") {
                        InvitationScreen { navController.popBackStack() }
                    }
                    // The id segment is parsed as an Int, so callers navigate to a route such as
                    // gbook_details/5.
                    composable(
                        route = "gbook_details/{id}",
                        arguments = listOf(
                            navArgument(name = "id") { type = NavType.IntType },
                        )
                    ) {
                        val id = it.arguments?.getInt("id")
                        // Without an id nothing is composed for this destination.
                        if (id != null) FBDetailsScreen(id, navController)
                    }
                    composable(
                        route = "message_details/{data}",
                        arguments = listOf(
                            navArgument(name = "data") { type = NavType.StringType },
                        )
                    ) {
                        // The whole message value travels as one string segment of the route.
                        val data = it.arguments?.getString("data")
                        if (data != null) MsgDetailsScreen(data, navController)
                    }
                    composable(
                        "video_detail/{vodId}",
                        arguments = listOf(navArgument("vodId") { type = NavType.IntType })
                    ) { backStackEntry ->
                        val vodId = backStackEntry.arguments?.getInt("vodId").toString()
                        // vodId is read as an Int and passed on as text, so the route
                        // video_detail/42 gives VideoDetailScreen the string "42".
                        VideoDetailScreen(vodId)
                    }
                }
            }
            // Composed outside SeeVideoTheme, and shown until its dismiss callback clears the
            // flag.
            if (upgrade.value) {
                UpgradeApp { upgrade.value = false }
            }
        }
        // These run on every onCreate, so recreating the activity loads ads and schedules a sync
        // again.
        viewModel.loadSplashAd(this)
        showInterstitialAd()
        syncVideo()
    }

    fun syncVideo() {
        val workRequest: WorkRequest =
            OneTimeWorkRequestBuilder<SyncWorkManager>()
                .build()
        // Enqueued without a unique work name, so each call adds another independent sync request.
        WorkManager.getInstance(this).enqueue(workRequest)
    }
}
