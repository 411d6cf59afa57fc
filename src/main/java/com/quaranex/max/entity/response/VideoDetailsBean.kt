/*
 * Models the details answer as a tree: a video holds a nullable list of play sources, and each
 * source holds a nullable list of episodes. Readers must handle null at both levels.
 */
package com.quaranex.max.entity.response

/** 视频详情，含各播放源及其剧集 */
data class VideoDetailsBean(
    var id: Int = 0,
    var name: String = "",
    var pic: String = "",
    var content: String = "", // 简介
    var playerSource: List<PlayerSource>? = null,
) {
    /** 播放源：sourceCode 与剧集的 playerCode 一起换取播放地址 */
    data class PlayerSource(
        var sourceName: String = "",
        var sourceCode: String = "",
        var episodes: List<Episode>? = null,
    ) {
        data class Episode(
            var episodeName: String = "",
            var playerCode: String = "",
        )
    }
}
