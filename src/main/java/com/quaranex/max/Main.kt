/*
 * Draws the bottom-bar shell. The tab index held in the activity-scoped HomeViewModel picks a page
 * item, and that item's route selects which screen fills the scaffold body. Tapping a bar item
 * writes its index back, which recomposes the shell with the new page.
 */
package com.quaranex.max

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.quaranex.max.entity.item.BottomBarItem
import com.quaranex.max.ext.componentActivity
import com.quaranex.max.ui.favorites.FavoriteScreen
import com.quaranex.max.ui.favorites.LocalNavController
import com.quaranex.max.ui.home.HomeScreen
import com.quaranex.max.ui.home.HotScreen
import com.quaranex.max.ui.mine.MineScreen
import com.quaranex.max.ui.screen.BottomBarNav
import com.quaranex.max.viewmodel.HomeViewModel

/** 主页：底部栏与所选项的页面；选中项存于 HomeViewModel.tab，返回时保持 */
@Composable
fun Main(navController: NavHostController) {
    // Scoped to the activity rather than the navigation entry, so the tab and anything the screens
    // share through this view model survive leaving for another route and coming back.
    val viewModel: HomeViewModel = viewModel(viewModelStoreOwner = componentActivity())
    val page = BottomBarItem.pageItems[viewModel.tab.intValue]
    Scaffold(bottomBar = { BottomBarNav { viewModel.tab.intValue = it } }) { innerPadding ->
        CompositionLocalProvider(LocalNavController provides navController) {
            // Every route other than home, hot and favorite falls through to the mine screen.
            when (page.route) {
                "home" -> HomeScreen(navController, innerPadding, viewModel)
                "hot" -> HotScreen(page.title, navController, innerPadding, viewModel)
                "favorite" -> FavoriteScreen(navController, innerPadding)
                else -> MineScreen(innerPadding, navController)
            }
        }
    }
}
