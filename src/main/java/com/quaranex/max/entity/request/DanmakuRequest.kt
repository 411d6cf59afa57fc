/*
 * Mutable danmaku payload; only color is nullable, and every other field defaults to zero or
 * empty.
 */
package com.quaranex.max.entity.request

data class DanmakuRequest(
        var videoId: String = "", //视频编号
        var videoTime: Long = 0L, //弹幕时长或当前时长
        var episodeIndex: Int = 0,
        var content: String = "", //弹幕发送内容
        var color: String? = null //弹幕颜色
)
