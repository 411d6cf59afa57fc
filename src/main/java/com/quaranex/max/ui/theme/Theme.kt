/*
 * Picks the colour scheme for the whole app from two inputs, the dark flag and whether to use
 * wallpaper colours. It then hands that scheme to MaterialTheme for every screen below.
 */
package com.quaranex.max.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/** background: pages; secondary: cards and grouped areas; onBackground: text and icons on both. */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF2E7DF6),
    background = Color(0xFF121212),
    secondary = Color(0xFF1E1E1E),
    onBackground = Color(0xFFEEEEEE),
    surface = Color(0xFF1E1E1E),
    onSurface = Color(0xFFEEEEEE),
)

/**
 * Uses the same primary as the dark scheme, so the accent does not change with the mode.
 */
private val LightColors = lightColorScheme(
    primary = Color(0xFF2E7DF6),
    background = Color(0xFFFFFFFF),
    secondary = Color(0xFFF3F4F6),
    onBackground = Color(0xFF222222),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF222222),
)

/** 应用主题；dynamicColor 用系统壁纸取色（Android 12 起） */
@Composable
fun SeeVideoTheme(darkTheme: Boolean, dynamicColor: Boolean = false, content: @Composable () -> Unit) {
    // Dynamic colours need API 31 (S). On older devices, or with the flag off, the fixed schemes
    // are used.
    val colorScheme = if (dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (darkTheme) dynamicDarkColorScheme(LocalContext.current) else dynamicLightColorScheme(LocalContext.current)
    } else if (darkTheme) DarkColors else LightColors
    MaterialTheme(colorScheme = colorScheme, content = content)
}
