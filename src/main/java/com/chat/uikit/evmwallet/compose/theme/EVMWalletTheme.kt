/*
 * Defines a light and a dark EVMColors palette and makes them available through a composition
 * local that falls back to the light one. EVMWalletTheme picks a palette from isDark, recolors the
 * activity's system bars to match, and then provides the palette to its content. Code inside the
 * theme reads LocalEVMColors.current.
 */
package com.chat.uikit.evmwallet.compose.theme

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

// ── Light color palette ──────────────────────────────────────────────────────

// Colors are passed in EVMColors parameter order (page background first), followed by isDark.
val LightEVMColors = EVMColors(
    Color(0xFFF8F8F8),
    Color(0xFFFFFFFF),
    Color(0xFFF5F5F6),
    Color(0xFFFAFAFA),
    Color(0xFF141414),
    Color(0xFF9E9E9E),
    Color(0xFFF55C13),
    Color(0xFF33C75A),
    Color(0xFFFF3B30),
    Color(0xFFFFFFFF),
    Color(0xFFE8E8E8),
    Color(0xFFF0F0F0),
    Color(0xFFFFF0EB),
    Color(0xFFEBF9EF),
    Color(0xFFEEEEEE),
    Color(0xFFF55C13),
    Color(0xFFEEEEEE),
    Color(0xFF141414),
    Color(0xFFFFFFFF),
    Color(0xFFF55C13),
    Color(0xFFE0E0E0),
    Color(0xFFAAAAAA),
    Color(0xFFFFF3EE),
    Color(0xFFF2F7F2),
    Color(0xFFFFF3EE),
    Color(0xFFF55C13),
    false
)

// ── Dark color palette ───────────────────────────────────────────────────────

val DarkEVMColors = EVMColors(
    Color(0xFF1C1C1E),
    Color(0xFF2C2C2E),
    Color(0xFF2C2C2E),
    Color(0xFF1C1C1E),
    Color(0xFFEAEAEA),
    Color(0xFF8E8E93),
    Color(0xFFFF6B35),
    Color(0xFF4CD964),
    Color(0xFFFF453A),
    Color(0xFFFFFFFF),
    Color(0xFF38383A),
    Color(0xFF3A3A3C),
    Color(0xFF3A2418),
    Color(0xFF1E2B1E),
    Color(0xFF38383A),
    Color(0xFFFF6B35),
    Color(0xFF48484A),
    Color(0xFF3A3A3C),
    Color(0xFFEAEAEA),
    Color(0xFFFF6B35),
    Color(0xFF48484A),
    Color(0xFF636366),
    Color(0xFF3A2418),
    Color(0xFF1E2B1E),
    Color(0xFF3A2418),
    Color(0xFFFF6B35),
    true
)

/**
 * A static local recomposes the whole provided subtree when its value changes, which suits a
 * palette that only flips with isDark. Code outside any provider gets the light palette.
 */
val LocalEVMColors = staticCompositionLocalOf { LightEVMColors }

// ── Theme composable ─────────────────────────────────────────────────────────

@Composable
fun EVMWalletTheme(
    isDark: Boolean = false,
    content: @Composable () -> Unit
) {
    val colors = if (isDark) DarkEVMColors else LightEVMColors
    // The bar effect takes the palette directly, so it does not depend on the provider below.
    EVMSystemBarEffect(colors)
    CompositionLocalProvider(LocalEVMColors provides colors) {
        content()
    }
}

@Composable
private fun EVMSystemBarEffect(colors: EVMColors) {
    val view = LocalView.current
    // In edit mode, such as Compose previews, the window work is skipped entirely.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar colors follow each
        // palette switch.
        SideEffect {
            // This requires the view's context to be the Activity itself; any other context makes
            // the cast throw.
            val window = (view.context as Activity).window
            window.statusBarColor = colors.pageBackground.toArgb()
            window.navigationBarColor = colors.pageBackground.toArgb()
            WindowCompat.getInsetsController(window, view).apply {
                // Light appearance means dark icons, so a dark palette (isDark true) gets light
                // icons.
                isAppearanceLightStatusBars = !colors.isDark
                isAppearanceLightNavigationBars = !colors.isDark
            }
        }
    }
}
