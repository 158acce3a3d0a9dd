package com.chat.uikit.wallet.compose

import androidx.compose.ui.graphics.Color

/**
 * 盲盒统一色彩系统
 *
 * BlindBox 页面通过此数据类获取语义化颜色
 */
data class BlindBoxColors(
    // 背景层
    val background: Color,
    val cardBackground: Color,
    val cardBorder: Color,

    // 文字层
    val textPrimary: Color,
    val textSecondary: Color,
    val textHint: Color,

    // 图标
    val iconTint: Color,

    // 按钮
    val buttonBackground: Color,
    val buttonText: Color,

    // 标签
    val tagBackground: Color,
    val tagText: Color,

    // 状态指示
    val loadingIndicator: Color,

    // 弹窗
    val dialogBackground: Color,

    // 分隔线
    val divider: Color,

    // 列表区域背景
    val listAreaBackground: Color,

    // 是否深色模式
    val isDark: Boolean,
)
