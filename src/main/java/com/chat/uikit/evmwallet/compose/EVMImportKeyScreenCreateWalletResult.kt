/*
 * Runs wallet creation and reports the outcome as text: null on success, otherwise the exception
 * message.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import com.chat.uikit.R

internal fun createWalletResult(
  context: Context,
  networkStorageKey: String,
): String? = try {
  performCreateWallet(context, networkStorageKey)
  null
} catch (e: Exception) {
  e.message ?: context.getString(R.string.evm_import_error_invalid)
}
