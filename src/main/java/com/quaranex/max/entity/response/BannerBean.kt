package com.quaranex.max.entity.response

/**
 * 首页轮播图；id 为视频编号，点击进入该视频详情。
 */
data class BannerBean(
    var id: Int = 0,
    var name: String = "",
    var pic: String = "",
)
