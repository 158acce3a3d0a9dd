/*
 * Adapts the import-key screen's content slot into an object that holds the screen's mode,
 * network, colors, shared states, coroutine scope and navigation controller, and passes them on to
 * importKeyScreenContent each time it is invoked.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import kotlinx.coroutines.CoroutineScope

internal class EVMImportKeyScreenContentLambda (
      val isCreateMode: Boolean,
      val network: EVMNetwork,
      val networkStorageKey: String,
      val colors: EVMColors,
      val context: Context,
      val stateOne: MutableState<String?>,
      val stateTwo: MutableState<Boolean>,
      val stateThree: MutableState<EvmAuthStep>,
      val scope: CoroutineScope,
      val navController: NavController,
      val stateFour: MutableState<NewWalletInfo>
    ) : Function3<PaddingValues, Composer?, Int, Unit> { 
  /**
   * The captured fields are passed in constructor order, followed by padding, composer and
   * changed, so their order must match importKeyScreenContent's parameter list.
   */
  override fun invoke(padding: PaddingValues, composer: Composer?, changed: Int): Unit =
    importKeyScreenContent(isCreateMode,
      network,
      networkStorageKey,
      colors,
      context,
      stateOne,
      stateTwo,
      stateThree,
      scope,
      navController,
      stateFour,padding,composer,changed)

}
