package com.chat.uikit.evmwallet.compose

import android.content.Context
import androidx.compose.runtime.MutableState

internal fun evmImportKeyScreenAuthOnStart(
  isCreateMode: Boolean,
  context: Context,
  authTriggered: MutableState<Boolean>,
  authStep: MutableState<EvmAuthStep>,
) {
  // Starts the sensitive-data authentication only once in create mode
  if (isCreateMode && !authTriggered.value) {
    // Set before starting auth, so later calls skip the start even if beginEvmSensitiveAuth
    // throws.
    authTriggered.value = true
    authStep.value = beginEvmSensitiveAuth(context)
  }
}
