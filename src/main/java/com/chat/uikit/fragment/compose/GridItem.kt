/*
 * One grid cell: icon resource, label, optional vector icon, and a click action that defaults to
 * doing nothing.
 */
package com.chat.uikit.fragment.compose

import androidx.compose.ui.graphics.vector.ImageVector

data class GridItem(
    val iconRes: Int,
    val label: String,
    val imageVector: ImageVector? = null,
    val onClick: () -> Unit = {}
)
