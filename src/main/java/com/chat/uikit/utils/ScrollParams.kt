/*
 * Mutable scroll settings with defaults of position -1, type 0, animated, offset 0 and not from an
 * added item.
 */
package com.chat.uikit.utils

data class ScrollParams(
    var scrollPosition: Int = -1,
    var scrollType: Int = 0,
    var scrollAnim: Boolean = true,
    var scrollOffset: Int = 0,
    var isFromAddItem: Boolean = false // 标记是否来自添加新项
)
