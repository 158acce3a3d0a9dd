/*
 * Wraps dismissAuth in a plain callback that closes over the auth step and password error states.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun evmWalletDismissAuth(
    authStep: MutableState<EvmAuthStep?>,
    passwordError: MutableState<String?>
): () -> Unit = {
        dismissAuth(authStep, passwordError)
    }
