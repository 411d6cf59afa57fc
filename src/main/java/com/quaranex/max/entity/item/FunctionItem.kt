/*
 * Describes a function entry as an id, title, mipmap icon and route, and lists six fixed entries
 * in functionItems.
 */
package com.quaranex.max.entity.item

import com.quaranex.max.R

data class FunctionItem(
    val id: Int,
    val title: String,
    val icon: Int,
    val route: String,
) {
    companion object {
        /**
         * Ids run from 1 to 6, so each id is one more than its list index. Only ids 3 and 5 carry
         * a route, "download" and "message"; the other four have an empty route.
         */
        val functionItems = listOf(
            FunctionItem(
                1,
                "分享应用",
                R.mipmap.ic_func_share,
                ""
            ),
            FunctionItem(
                2,
                "访问官网",
                R.mipmap.ic_func_about,
                ""
            ),
            FunctionItem(
                3,
                "下载缓存",
                R.mipmap.ic_func_down,
                "download"
            ),
            FunctionItem(
                4,
                "清理缓存",
                R.mipmap.ic_func_clear,
                ""
            ),
            FunctionItem(
                5,
                "消息公告",
                R.mipmap.ic_func_msg,
                "message"
            ),
            FunctionItem(
                6,
                "切换主题",
                R.mipmap.ic_func_theme,
                ""
            ),

            )
    }
}
