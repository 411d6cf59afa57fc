package com.quaranex.max.entity.response

/** 首页轮播图；id 为视频编号 */
data class BannerBean(
    var id: Int = 0,
    var name: String = "",
    var pic: String = "",
)
