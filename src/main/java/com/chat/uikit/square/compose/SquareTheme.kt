/*
 * Defines a light and a dark palette and hands one of them to everything composed inside
 * SquareTheme through a composition local. Code reads LocalSquareColors.current, and outside any
 * SquareTheme it gets the light palette, the local's default.
 */
package com.chat.uikit.square.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

val LightSquareColors = SquareColors(
    background = Color.White,
    pageBackground = Color(0xFFF5F5F5),
    cardBackground = Color.White,
    searchBarBackground = Color(0xFFF3F3F3),
    imagePlaceholder = Color(0xFFF5F5F5),
    avatarPlaceholder = Color(0xFFEEEEEE),
    textPrimary = Color(0xFF202020),
    textSecondary = Color(0xFF929292),
    accentOrange = Color(0xFFFF7A00),
    accentGreen = Color(0xFF70CD33),
    isDark = false
)

val DarkSquareColors = SquareColors(
    background = Color(0xFF121212),
    pageBackground = Color(0xFF121212),
    cardBackground = Color(0xFF1E1E1E),
    searchBarBackground = Color(0xFF2C2C2E),
    imagePlaceholder = Color(0xFF2C2C2E),
    avatarPlaceholder = Color(0xFF333333),
    textPrimary = Color(0xFFE8E8E8),
    textSecondary = Color(0xFF999999),
    accentOrange = Color(0xFFFF7A00),
    accentGreen = Color(0xFF70CD33),
    isDark = true
)

/**
 * Static local: swapping the provided palette recomposes the whole provided subtree instead of
 * tracking each reader.
 */
val LocalSquareColors = staticCompositionLocalOf { LightSquareColors }

@Composable
fun SquareTheme(
    isDarkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // Both palettes have the same accent values, so only backgrounds, placeholders and text differ
    // between modes.
    val colors = if (isDarkTheme) DarkSquareColors else LightSquareColors
    CompositionLocalProvider(LocalSquareColors provides colors) {
        content()
    }
}
