/*
 * Produces the history tab's content, a composable that takes padding values. It passes the
 * colors, the navigation objects, the refresh trigger, the history view model and both mutable
 * filter states unchanged to evmTxHistoryBody. Nothing is read or changed here.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel
import com.chat.uikit.evmwallet.viewmodel.EVMTxHistoryViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun evmTxHistoryTabLambda(
    colors: EVMColors,
    navVm: EVMNavViewModel,
    controller: NavController,
    trigger: State<Int>,
    vm: EVMTxHistoryViewModel,
    filterState: MutableState<Any?>,
    showFilterSheet: MutableState<Any?>
): @Composable (PaddingValues) -> Unit = evmTxHistoryBody(colors, navVm, controller, trigger, vm, filterState, showFilterSheet)
