/*
 * Pairs an app's share details with a Drawable icon for display.
 */
package com.chat.uikit.voiceroom.compose

import android.graphics.drawable.Drawable

data class InstalledShareApp(
    val title: String,
    val packageName: String,
    val schemes: List<String>,
    val icon: Drawable
)
