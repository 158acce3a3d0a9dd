/*
 * Loads the given transaction record into the detail view model, running again only when a
 * different record is passed; null loads nothing.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.chat.uikit.evmwallet.model.EVMTxRecord
import com.chat.uikit.evmwallet.viewmodel.EVMTxDetailViewModel

@Composable
internal fun loadTxDetail(tx: EVMTxRecord?, vm: EVMTxDetailViewModel) {
    LaunchedEffect(tx) { tx?.let { vm.load(it) } }
}
