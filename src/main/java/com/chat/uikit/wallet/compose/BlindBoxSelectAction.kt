/*
 * Binds one box to a select callback, giving a no-argument action that passes that box.
 */
package com.chat.uikit.wallet.compose

import com.chat.uikit.enity.BlindBoxMarketItem

private class BlindBoxSelectAction(private val onSelect: (BlindBoxMarketItem) -> Unit, private val box: BlindBoxMarketItem) : () -> Unit {
    override fun invoke() = onSelect(box)
}
