/*
 * Packs a context and the export screen's UI state into a no-argument function object, and each
 * call passes both to copyPrivateKey.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context

import androidx.compose.runtime.State

import com.chat.uikit.evmwallet.viewmodel.EVMExportKeyViewModel

/** Reference to the export screen's copyPrivateKey function. */
class CopyPrivateKeyAction(
    private val context: Context,
    private val state: State<EVMExportKeyViewModel.UiState>
) : () -> Unit {

    override fun invoke() {
        copyPrivateKey(context, state)
    }
}
