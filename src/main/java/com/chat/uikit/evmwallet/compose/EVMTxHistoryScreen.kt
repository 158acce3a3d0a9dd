package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel
import com.chat.uikit.evmwallet.viewmodel.EVMTxHistoryViewModel
import com.chat.uikit.evmwallet.viewmodel.EVMTxHistoryViewModel.TxTab

/** 交易记录：全部 / 转出 / 转入，按币种与日期过滤，分页；行打开交易详情。 */
@Composable
fun EVMTxHistoryScreen(
    navController: NavController,
    isDark: Boolean = false,
    navVm: EVMNavViewModel,
    vm: EVMTxHistoryViewModel = viewModel(),
) {
    EVMWalletTheme(isDark = isDark) {
        val colors = LocalEVMColors.current
        val state by vm.uiState.collectAsState()
        syncTxHistoryFilter(navVm, vm)
        refreshTxHistory(vm, navVm.txHistoryRefreshTrigger.collectAsState())
        var showDates by remember { mutableStateOf(false) }

        if (showDates) {
            val pickerState = rememberDateRangePickerState(state.filterStart?.times(1000), state.filterEnd?.let { (it - 86_399) * 1000 })
            DatePickerDialog(
                onDismissRequest = { showDates = false },
                confirmButton = {
                    TextButton(onClick = {
                        // Timestamps of records are in seconds; the end day is taken whole.
                        vm.setDateRange(
                            pickerState.selectedStartDateMillis?.div(1000),
                            pickerState.selectedEndDateMillis?.let { it / 1000 + 86_399 },
                        )
                        showDates = false
                    }) { Text(stringResource(R.string.evm_confirm), color = colors.textAccent) }
                },
                dismissButton = {
                    TextButton(onClick = { vm.setDateRange(null, null); showDates = false }) {
                        Text(stringResource(R.string.evm_import_clear), color = colors.textSecondary)
                    }
                },
            ) { DateRangePicker(state = pickerState) }
        }

        Scaffold(containerColor = colors.pageBackground, topBar = {
            EVMTopBar(title = stringResource(R.string.evm_home_history), colors = colors, onBack = { navController.popBackStack() })
        }) { paddingValues ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                contentPadding = PaddingValues(horizontal = 16.dp),
            ) {
                item {
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        HistoryChip(stringResource(R.string.evm_tx_history_all), state.tab == TxTab.ALL, colors) { vm.setTab(TxTab.ALL) }
                        HistoryChip(stringResource(R.string.evm_tx_history_out), state.tab == TxTab.OUT, colors) { vm.setTab(TxTab.OUT) }
                        HistoryChip(stringResource(R.string.evm_tx_history_in), state.tab == TxTab.IN, colors) { vm.setTab(TxTab.IN) }
                        HistoryChip(stringResource(R.string.evm_tx_history_dates), state.filterStart != null, colors) { showDates = true }
                    }
                }
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(bottom = 8.dp)) {
                        item { HistoryChip(stringResource(R.string.evm_tx_history_all_tokens), state.filterSymbol == null, colors) { vm.setFilterSymbol(null) } }
                        items(state.filterTokens, key = { it.symbol }) { token ->
                            HistoryChip(token.symbol, state.filterSymbol.equals(token.symbol, true), colors) { vm.setFilterSymbol(token.symbol) }
                        }
                    }
                }
                val records = state.getFiltered()
                items(records, key = { it.txHash + it.isOut }) { tx ->
                    EVMTxRow(tx = tx, colors = colors) {
                        navVm.selectedTxRecord = tx
                        navController.navigate("evm_tx_detail")
                    }
                }
                item {
                    when {
                        state.isLoading -> CircularProgressIndicator(color = colors.textAccent, modifier = Modifier.padding(16.dp))
                        state.errorMsg != null -> Text(state.errorMsg ?: "", color = colors.textRed, fontSize = 13.sp)
                        state.hasMore -> HistoryChip(stringResource(R.string.evm_tx_history_load_more), false, colors) { vm.loadMore() }
                        records.isEmpty() -> Text(stringResource(R.string.evm_tx_history_empty), color = colors.textSecondary, fontSize = 14.sp)
                    }
                }
            }
        }
    }
}

@Composable
private fun HistoryChip(label: String, selected: Boolean, colors: EVMColors, onClick: () -> Unit) {
    Text(
        label,
        color = if (selected) colors.textAccent else colors.textSecondary,
        fontSize = 14.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        modifier = Modifier.clickable(onClick = onClick).padding(vertical = 6.dp),
    )
}
