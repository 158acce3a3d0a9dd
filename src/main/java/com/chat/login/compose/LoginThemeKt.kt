/*
 * Defines the light and dark login palettes and the composable that chooses between them.
 * LoginTheme picks DarkLoginColors or LightLoginColors from isDarkTheme and provides it through
 * LocalLoginColors, which LoginTheme.colors reads. Outside any LoginTheme, the local falls back to
 * the light palette. Because the local is static, providing a different palette recomposes the
 * whole content, not only the composables that read colors.
 */
@file:JvmName("LoginThemeKt")

package com.chat.login.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Alpha 0x1A on shadowColor is about 10% black; the dark palette uses 0x33, about 20%.
 */
val LightLoginColors =
    LoginColors(
        background = Color(0xFFF6F6F7),
        cardBackground = Color.White,
        inputBackground = Color.White,
        textPrimary = Color(0xFF1A1A1A),
        textSecondary = Color(0xFF8A8A8A),
        textHint = Color(0xFFBBBBBB),
        accentOrange = Color(0xFFFF5500),
        accentOrangeSoft = Color(0xFFFFF0E8),
        border = Color(0xFFE5E5E5),
        divider = Color(0xFFE8E8E8),
        shadowColor = Color(0x1A000000),
        isDark = false,
    )

/**
 * Used when LoginTheme gets isDarkTheme = true; accentOrange matches the light palette.
 */
val DarkLoginColors =
    LoginColors(
        background = Color(0xFF1A1210),
        cardBackground = Color(0xFF1E1E1E),
        inputBackground = Color(0xFF2C2C2E),
        textPrimary = Color(0xFFE8E8E8),
        textSecondary = Color(0xFF999999),
        textHint = Color(0xFF666666),
        accentOrange = Color(0xFFFF5500),
        accentOrangeSoft = Color(0xFF3A2418),
        border = Color(0xFF3A3A3C),
        divider = Color(0xFF3A3A3C),
        shadowColor = Color(0x33000000),
        isDark = true,
    )

// 定义一个静态的组合局部变量，用于传递 LoginColors 给所有子组件
val LocalLoginColors = staticCompositionLocalOf<LoginColors> { LightLoginColors }

// 主题提供者
@Composable
fun LoginTheme(
    isDarkTheme: Boolean = false, // 你也可以根据系统深色模式来设置默认值
    content: @Composable () -> Unit,
) {
    // 根据传入的参数，决定提供什么颜色方案
    val colors = if (isDarkTheme) DarkLoginColors else LightLoginColors

    // Both palettes are top-level vals, so recompositions with an unchanged isDarkTheme provide
    // the same instance again.
    CompositionLocalProvider(
        LocalLoginColors provides colors, // "一劳永逸"的关键：向下提供颜色数据
    ) {
        content() // 应用将在这里渲染，并且所有子组件都能访问到正确的颜色
    }
}
