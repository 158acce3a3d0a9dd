/*
 * Supplies one of two fixed WalletColors palettes to Compose content through a static composition
 * local, so any composable inside WalletTheme reads the chosen set from LocalWalletColors.current.
 * Code outside every WalletTheme still gets the light palette, because that is the local's
 * default.
 */
package com.chat.uikit.wallet.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// region Colors
val LightWalletColors = WalletColors(
    Color.White,
    Color(0xFFF8F8F8),
    Color.White,
    Color.White,
    Color(0xFFFF883D),
    Color(0xFFFF6613),
    Color(0xFFFF883D),
    Color(0xFF202020),
    Color(0xFF929292),
    Color(0xFF4CAF50),
    Color(0xFFFF5252),
    Color(0xFFEBEBEB),
    Color.White,
    Color(0xFFFFFFFF),
    Color(0xFFE0E0E0),
    Color.White,
    false,
)

/**
 * Arguments are positional, so their order must match the WalletColors constructor exactly. The
 * final flag is true here and false in the light set.
 */
val DarkWalletColors = WalletColors(
    Color(0xFF121212),
    Color(0xFF121212),
    Color(0xFF1E1E1E),
    Color(0xFF2C2C2E),
    Color(0xFF3A3A3A),
    Color(0xFF2A2A2A),
    Color(0xFF545353),
    Color(0xFFE8E8E8),
    Color(0xFF999999),
    Color(0xFF4CAF50),
    Color(0xFFFF5252),
    Color(0xFF333333),
    Color.White,
    Color(0x80FFFFFF),
    Color(0xFF444444),
    Color(0xFF545353),
    true,
)
// endregion

val LocalWalletColors: ProvidableCompositionLocal<WalletColors> = staticCompositionLocalOf { LightWalletColors }

/**
 * isDarkTheme defaults to false, so a caller must pass its dark-mode setting explicitly to get
 * DarkWalletColors.
 */
@Composable
fun WalletTheme(
    isDarkTheme: Boolean = false,
    content: @Composable () -> Unit,
) {
    val colors = if (isDarkTheme) DarkWalletColors else LightWalletColors

    // Because the local is static, switching palettes recomposes the whole content lambda, not
    // just the composables that read the colors.
    CompositionLocalProvider(LocalWalletColors provides colors) {
        content()
    }
}
