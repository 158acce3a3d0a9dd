package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.MutableState

/** Reference to the export screen's dismissAuth function. */
class DismissAuthAction(
    private val authStep: MutableState<EvmAuthStep>,
    private val passwordError: MutableState<String?>
) : () -> Unit {

    /**
     * Forwards the captured auth step and password error states to dismissAuth.
     */
    override fun invoke() {
        dismissAuth(authStep, passwordError)
    }
}
