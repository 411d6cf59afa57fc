/*
 * Fixed theme choices, each pairing an id from 0 to 2 with a display label.
 */
package com.quaranex.max.ui.dialog

/**
 * 主题选择 Item
 */
sealed class ThemeItem(val id: Int, val name: String) {
    object Auto : ThemeItem(0, "跟随系统")
    object Light : ThemeItem(1, "白色主题")
    object Dark : ThemeItem(2, "黑色主题")
}
