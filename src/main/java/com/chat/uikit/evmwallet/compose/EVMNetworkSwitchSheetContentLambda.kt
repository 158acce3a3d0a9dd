/*
 * Packages the inputs of the network switch sheet, passing them to networkSwitchSheetContent as a
 * column-scoped content object: the full, favorite and custom network lists, the selected key, the
 * select, add and dismiss callbacks, and two shared states.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.compose.theme.EVMColors

internal class EVMNetworkSwitchSheetContentLambda (
      val colors: EVMColors,
      val networks: List<EVMNetwork>,
      val selectedKey: String,
      val onSelect: (EVMNetwork) -> Unit,
      val favorites: List<EVMNetwork>,
      val custom: List<EVMNetwork>,
      val onAdd: () -> Unit,
      val onDismiss: () -> Unit,
      val stateOne: MutableState<List<EVMNetwork>?>,
      val stateTwo: MutableState<Boolean>
    ) : Function3<ColumnScope, Composer?, Int, Unit> { 
  /**
   * The ColumnScope receiver comes after the captured fields and before composer and changed.
   */
  override fun invoke(columnScope: ColumnScope, composer: Composer?, changed: Int): Unit =
    networkSwitchSheetContent(colors,
      networks,
      selectedKey,
      onSelect,
      favorites,
      custom,
      onAdd,
      onDismiss,
      stateOne,
      stateTwo,columnScope,composer,changed)

}
