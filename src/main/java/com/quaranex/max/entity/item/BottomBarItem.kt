/*
 * Defines a bottom bar entry as a title, two drawable icon ids and a route string, and lists five
 * fixed entries in pageItems.
 */
package com.quaranex.max.entity.item

import com.quaranex.max.R

data class BottomBarItem(
    val id: Int,
    val title: String,
    val icon: Int,
    val iconNormal: Int,
    val route: String,
) {
    companion object {
        /**
         * Each id equals the entry's index in this list. The entries with ids 1 and 2 both use
         * route "hot" and the same iconNormal, so the route alone does not tell those two apart.
         */
        val pageItems = listOf(
            BottomBarItem(
                0,
                "首页",
                R.drawable.ic_nav_home,
                R.drawable.ic_home_normal,
                "home"
            ),
            BottomBarItem(
                1,
                "直播",
                R.drawable.ic_nav_live,
                R.drawable.ic_hot,
                "hot"
            ),
            BottomBarItem(
                2,
                "排行榜",
                R.drawable.ic_nav_hot,
                R.drawable.ic_hot,
                "hot"
            ),
            BottomBarItem(
                3,
                "收藏",
                R.drawable.ic_nav_fav,
                R.drawable.ic_favorite_normal,
                "favorite"
            ),
            BottomBarItem(
                4,
                "我的",
                R.drawable.ic_nav_mine,
                R.drawable.ic_mine_normal,
                "mine"
            )
        )
    }
}
