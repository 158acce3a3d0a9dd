/*
 * Supplies a light or dark color set to composables through a static CompositionLocal:
 * MyScreenTheme picks one of two fixed MyScreenColors and provides it, so nested content reads
 * LocalMyScreenColors.current instead of taking colors as parameters.
 */
package com.chat.uikit.fragment.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// Light theme colors
val LightMyScreenColors = MyScreenColors(
    Color(0xFFF6F6F6),
    Color.White,
    Color(0xFF313131),
    Color(0xFF929292),
    Color(0xFFE85A32),
    Color(0xFF313131),
    Color(0xFFF6F6F6),
    false
)

// Dark theme colors
val DarkMyScreenColors = MyScreenColors(
    Color(0xFF121212),
    Color(0xFF1E1E1E),
    Color(0xFFE8E8E8),
    Color(0xFF999999),
    Color(0xFFE85A32),
    Color(0xFFE8E8E8),
    Color(0xFF333333),
    true
)

// CompositionLocal for theme access
val LocalMyScreenColors = staticCompositionLocalOf { LightMyScreenColors }

@Composable
fun MyScreenTheme(
    isDarkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // Only these two sets exist; code read outside any MyScreenTheme gets the light set, which is
    // the local's default.
    val colors = if (isDarkTheme) DarkMyScreenColors else LightMyScreenColors
    
    CompositionLocalProvider(
        LocalMyScreenColors provides colors
    ) {
        content()
    }
}
