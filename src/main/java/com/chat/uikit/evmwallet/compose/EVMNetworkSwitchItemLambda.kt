/*
 * Holds what one row of the network switch list needs, including the selection index and a
 * nullable Long state, and renders the row by passing these to networkSwitchItem with the composer
 * and change flags.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.compose.theme.EVMColors

internal class EVMNetworkSwitchItemLambda (
      val context: Context,
      val label: String?,
      val onSelect: (EVMNetwork) -> Unit,
      val network: EVMNetwork,
      val selectedIndex: MutableIntState,
      val stateOne: MutableState<Long?>,
      val colors: EVMColors
    ) : Function2<Composer?, Int, Unit> { 
  /**
   * The fields go in constructor order, before composer and changed.
   */
  override fun invoke(composer: Composer?, changed: Int): Unit = networkSwitchItem(context,
      label, onSelect, network, selectedIndex, stateOne, colors, composer, changed)

}
