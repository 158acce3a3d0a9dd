/*
 * Imports a key on the IO dispatcher, then either navigates to the wallet or shows the returned
 * error.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitImport(
  navController: NavController,
  isLoading: MutableState<Boolean>,
  errorMsg: MutableState<String?>,
  context: Context,
  networkStorageKey: String,
  input: MutableState<String>,
) {
  isLoading.value = true
  errorMsg.value = null
  val err = withContext(Dispatchers.IO) {
    validateAndImport(input.value, context, networkStorageKey)
  }
  isLoading.value = false
  if (err == null) {
    // The inclusive popUpTo removes the setup entry and everything above it, so Back cannot return
    // to setup or import.
    navController.navigate("evm_wallet") { popUpTo("evm_setup") { inclusive = true } }
  } else {
    errorMsg.value = err
  }
}
