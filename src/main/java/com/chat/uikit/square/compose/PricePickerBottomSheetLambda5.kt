package com.chat.uikit.square.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Forwards the captured arguments together with the composer and flags it is invoked with.
class PricePickerBottomSheetLambda5(private val modifier: Modifier, private val isEnabled: Boolean, private val isSelected: Boolean, private val color: Long, private val onClick: () -> Unit, private val content: @Composable () -> Unit, private val changed: Int, private val changed1: Int) : Function2<Composer, Int, Unit> {

    /**
     * Captured values go first and composer and force last, in invokeLambda5's positional order;
     * several share a type, so a swap would still compile.
     */
    override fun invoke(composer: Composer, force: Int) {
        invokeLambda5(modifier, isEnabled, isSelected, color, onClick, content, changed, changed1, composer, force)
    }
}
