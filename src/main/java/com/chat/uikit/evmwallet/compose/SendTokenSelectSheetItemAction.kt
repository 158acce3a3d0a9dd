package com.chat.uikit.evmwallet.compose

import com.chat.uikit.evmwallet.model.EVMToken

/** Click action of a token row: selects the token, then dismisses the sheet. */
internal class SendTokenSelectSheetItemAction(
    private val onSelect: (EVMToken) -> Unit,
    private val token: EVMToken,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        selectAndDismiss()
    }

    fun selectAndDismiss() {
        // onSelect runs before onDismiss; if onSelect throws, the sheet is not dismissed.
        onSelect(token)
        onDismiss()
    }
}
