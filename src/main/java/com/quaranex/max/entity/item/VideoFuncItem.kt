/*
 * Describes a video function entry as an id, title and mipmap icon, and lists four of them in
 * videoFuncItems.
 */
package com.quaranex.max.entity.item

import com.quaranex.max.R

data class VideoFuncItem(
    val id: Int,
    val title: String,
    val icon: Int,
    val route:String=""
){
    companion object {
        val videoFuncItems = listOf(
            VideoFuncItem(
                1,
                "缓存",
                R.mipmap.ic_cache,
                ),
            VideoFuncItem(
                2,
                "简介",
                R.mipmap.ic_introduction,
            ),
            VideoFuncItem(
                3,
                "收藏",
                R.mipmap.ic_favorites,
            ),
            VideoFuncItem(
                4,
                "分享",
                R.mipmap.ic_share,
            )
        )
    }
}
