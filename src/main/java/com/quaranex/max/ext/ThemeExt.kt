/*
 * Maps a stored theme id to system bar styling and to a dark-mode flag for Compose. The Auto id
 * follows the system, the Dark id forces dark, and any other id means light.
 */
package com.quaranex.max.ext

import android.graphics.Color
import androidx.activity.SystemBarStyle
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import com.quaranex.max.ui.dialog.ThemeItem

fun Int.getStatusBarStyle() = run {
    if (this == ThemeItem.Auto.id) {
        SystemBarStyle.auto(lightScrim = Color.TRANSPARENT, darkScrim = Color.TRANSPARENT)
    } else if (this == ThemeItem.Dark.id) {
        SystemBarStyle.dark(Color.TRANSPARENT)
    } else {
        SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
    }
}

@Composable
fun Int.getThemeType(): Boolean {
    return if (this == ThemeItem.Auto.id) {
        isSystemInDarkTheme()
    } else if (this == ThemeItem.Dark.id) {
        true
    } else {
        false
    }
}
