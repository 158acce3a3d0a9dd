/*
 * Defines the four auth steps as singleton objects, so when checks over them can be exhaustive.
 */
package com.chat.uikit.evmwallet.compose

sealed class EvmAuthStep {
    data object ChooseMethod : EvmAuthStep()
    data object Biometric : EvmAuthStep()
    data object SetupPassword : EvmAuthStep()
    data object VerifyPassword : EvmAuthStep()
}
