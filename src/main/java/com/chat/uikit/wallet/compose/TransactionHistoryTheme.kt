/*
 * Provides one of two fixed palettes to composable content through a composition local.
 * TransactionHistoryTheme picks the dark or light set from its flag, and composables inside
 * content read it from LocalTransactionHistoryColors. Outside any TransactionHistoryTheme, the
 * local falls back to the light set.
 */
package com.chat.uikit.wallet.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

val LightTransactionHistoryColors = TransactionHistoryColors(
    isDark = false,
    background = Color.White,
    textPrimary = Color(0xFF1C1C1E),
    textSecondary = Color(0xFF8E8E93),
    greenAmount = Color(0xFF34C759),
    redAmount = Color(0xFFFF3B30),
    sheetBackground = Color(0xFFF2F2F7),
    sheetItemBackground = Color.White
)

val DarkTransactionHistoryColors = TransactionHistoryColors(
    isDark = true,
    background = Color(0xFF000000),
    textPrimary = Color(0xFFFFFFFF),
    textSecondary = Color(0xFF8E8E93),
    greenAmount = Color(0xFF34C759),
    redAmount = Color(0xFFFF3B30),
    sheetBackground = Color(0xFF1C1C1E),
    sheetItemBackground = Color(0xFF2C2C2E)
)

/**
 * Being a static local, a change of the provided palette recomposes the whole provided content;
 * that happens only when isDarkTheme flips.
 */
val LocalTransactionHistoryColors = staticCompositionLocalOf { LightTransactionHistoryColors }

@Composable
fun TransactionHistoryTheme(
    isDarkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // The default false gives the light palette.
    val colors = if (isDarkTheme) DarkTransactionHistoryColors else LightTransactionHistoryColors
    CompositionLocalProvider(
        LocalTransactionHistoryColors provides colors
    ) {
        content()
    }
}
