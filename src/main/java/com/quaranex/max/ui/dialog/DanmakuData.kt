/*
 * One danmaku entry: text, an optional color, and a mutable video time.
 */
package com.quaranex.max.ui.dialog

import androidx.compose.ui.graphics.Color

data class DanmakuData(
    val content: String,
    val color: Color?,
    var videoTime: Long = 0
)
