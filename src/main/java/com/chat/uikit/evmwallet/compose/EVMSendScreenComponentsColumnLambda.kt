package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.model.EVMToken

/** Column content that receives the colors, the dismiss callback, the token list, the select callback and a captured int. */
class EVMSendScreenComponentsColumnLambda(
    private val colors: EVMColors,
    private val onDismiss: () -> Unit,
    private val items: List<EVMToken>,
    private val onSelect: (EVMToken) -> Unit,
    private val mask: Int
) : (ColumnScope, Composer, Int) -> Any? {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int): Any? {
        // Captured values go first, the captured int passing through untouched, then scope,
        // composer and int unchanged, matching tokenSelectColumnContent's order.
        return tokenSelectColumnContent(
            colors,
            onDismiss,
            items,
            onSelect,
            mask,
            p1,
            p2,
            p3
        )
    }
}
