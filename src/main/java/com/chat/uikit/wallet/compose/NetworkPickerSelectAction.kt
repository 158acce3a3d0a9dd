package com.chat.uikit.wallet.compose

import com.chat.uikit.enity.TokenNetwork

// Click handler for a row in the network picker: reports the chosen network.
private class NetworkPickerSelectAction(
    private val onSelect: (TokenNetwork) -> Unit,
    private val network: TokenNetwork,
) : () -> Unit {
    /**
     * Runs each time this row is clicked, reporting the network fixed at construction.
     */
    override fun invoke() {
        select()
    }

    private fun select() {
        onSelect(network)
    }
}
