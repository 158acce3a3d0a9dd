/*
 * Wraps dismissAuth as a no-argument callback that holds the create-mode flag, the navigation
 * controller, and the auth-step and password-error states it needs.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

internal class EVMImportKeyScreenDismissAuthAction (
      val isCreateMode: Boolean,
      val navController: NavController,
      val authStep: MutableState<EvmAuthStep>,
      val passwordError: MutableState<String?>,
    ) : Function0<Unit> { 
  override fun invoke(): Unit = dismissAuth(isCreateMode,
      navController,
      authStep, passwordError)

}
