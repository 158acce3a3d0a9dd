package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.model.EVMToken

/** Column content that receives the token list, the current token, the select and dismiss callbacks and the colors. */
class EVMSendScreenComponentsTokenLambda(
    private val tokens: List<EVMToken>,
    private val token: EVMToken?,
    private val onSelect: (EVMToken) -> Unit,
    private val onDismiss: () -> Unit,
    private val colors: EVMColors
) : (ColumnScope, Composer, Int) -> Any? {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int): Any? {
        // Captured values go first, then the scope, composer and int exactly as received;
        // selectedTokenSheetContent must accept them in this order.
        return selectedTokenSheetContent(
            tokens,
            token,
            onSelect,
            onDismiss,
            colors,
            p1,
            p2,
            p3
        )
    }
}
