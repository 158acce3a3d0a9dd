/*
 * Defines a light and a dark BlindBoxColors set, a static CompositionLocal that defaults to the
 * light set, and BlindBoxTheme, which picks a set from one flag and provides it to its content.
 * Code that reads LocalBlindBoxColors.current outside any BlindBoxTheme still gets the light
 * colors.
 */
package com.chat.uikit.wallet.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

// ==================== 预定义颜色方案 ====================

val LightBlindBoxColors = BlindBoxColors(
    background = Color.White,
    cardBackground = Color(0xFFEEEEEE),
    cardBorder = Color(0x33FFFFFF),
    textPrimary = Color(0xFF202020),
    textSecondary = Color(0xFF929292),
    textHint = Color(0xFFBBBBBB),
    iconTint = Color(0xFF1A1A1A),
    buttonBackground = Color(0xFF202020),
    buttonText = Color.White,
    tagBackground = Color(0x10000000),
    tagText = Color(0xFF202020),
    loadingIndicator = Color(0xFF202020),
    dialogBackground = Color.White,
    divider = Color(0xFFE8E8E8),
    listAreaBackground = Color.White,
    isDark = false,
)

/**
 * Shares cardBorder with the light set but swaps the button pair, so buttonBackground is
 * Color.White here while the light set uses Color.White for buttonText.
 */
val DarkBlindBoxColors = BlindBoxColors(
    background = Color(0xFF121212),
    cardBackground = Color(0xFF1E1E1E),
    cardBorder = Color(0x33FFFFFF),
    textPrimary = Color(0xFFE8E8E8),
    textSecondary = Color(0xFF999999),
    textHint = Color(0xFF666666),
    iconTint = Color.White,
    buttonBackground = Color.White,
    buttonText = Color(0xFF202020),
    tagBackground = Color(0x20FFFFFF),
    tagText = Color(0xFFE8E8E8),
    loadingIndicator = Color.White,
    dialogBackground = Color(0xFF1E1E1E),
    divider = Color(0xFF333333),
    listAreaBackground = Color(0xFF1A1A1A),
    isDark = true,
)

// ==================== CompositionLocal ====================

/**
 * 盲盒色彩 CompositionLocal
 *
 * 领域组件通过 LocalBlindBoxColors.current 获取语义化颜色。
 *
 * 默认值为白天模式，不会因为 provider 缺失而文字丢失。
 */
val LocalBlindBoxColors = staticCompositionLocalOf { LightBlindBoxColors }

// ==================== CompositionLocal Wrapper ====================

/**
 * 盲盒主题包装器
 *
 * 作为 UI 层提供者，注入统一色彩到 CompositionLocal。
 *
 * @param isDarkTheme 是否深色模式
 */
@Composable
fun BlindBoxTheme(
    isDarkTheme: Boolean = false,
    content: @Composable () -> Unit,
) {
    // isDarkTheme defaults to false, so a caller that passes nothing gets the same light set as
    // the local's default.
    val colors = if (isDarkTheme) DarkBlindBoxColors else LightBlindBoxColors
    // Because the local is static, changing isDarkTheme recomposes the whole content lambda rather
    // than only the places that read .current.
    CompositionLocalProvider(LocalBlindBoxColors provides colors) {
        content()
    }
}
