/*
 * Describes a share target by title, package name and schemes, with no icon.
 */
package com.chat.uikit.voiceroom.compose

data class ShareApp(
    val title: String,
    val packageName: String,
    val schemes: List<String>
)
