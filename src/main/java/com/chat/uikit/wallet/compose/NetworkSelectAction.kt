/*
 * Binds a fixed index to a selection callback, so the callback can run later with no arguments.
 */
package com.chat.uikit.wallet.compose

private class NetworkSelectAction(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() = onSelect(index)
}
