/*
 * The kinds of share-grid tile; a `when` over ShareGridItem must cover all three subclasses.
 */
package com.chat.uikit.voiceroom.compose

import androidx.compose.ui.graphics.vector.ImageVector

sealed class ShareGridItem {
    /**
     * Carries its own click action.
     */
    data class Local(
        val title: String,
        val icon: ImageVector,
        val onClick: () -> Unit
    ) : ShareGridItem()

    /**
     * This title is separate from app.title, so the label shown may differ.
     */
    data class App(
        val app: InstalledShareApp,
        val title: String
    ) : ShareGridItem()

    data class Friend(
        val title: String
    ) : ShareGridItem()
}
