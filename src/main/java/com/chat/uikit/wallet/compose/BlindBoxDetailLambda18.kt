/*
 * Holds a text, a MutableState<Boolean>, an enabled flag and two callbacks, and on each invoke
 * passes them with the ColumnScope, Composer and mask to blindBoxDetailColumnContent.
 */
package com.chat.uikit.wallet.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class BlindBoxDetailLambda18(
    val text: String, val state: MutableState<Boolean>, val enabled: Boolean,
    val onClick: () -> Unit, val onChange: (Boolean) -> Unit,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(c: ColumnScope, comp: Composer, mask: Int) {
        blindBoxDetailColumnContent(text, state, enabled, onClick, onChange, c, comp, mask)
    }
}
