package com.quaranex.max.entity.response

/** 视频卡片：推荐、热门与搜索结果共用 */
data class RecommendedBean(
    var id: Int = 0,
    var name: String = "",
    var pic: String = "",
    var remarks: String = "", // 角标，如“更新至10集”
    var typeName: String = "", // 分类
)
