package com.quaranex.max.entity.response

/** 弹幕；videoTime 为出现时的播放进度（毫秒），color 如 "#FFFFFF" */
data class DanmakuBean(
    var id: Int = 0,
    var content: String = "",
    var videoTime: Long = 0L,
    var color: String? = null,
)
