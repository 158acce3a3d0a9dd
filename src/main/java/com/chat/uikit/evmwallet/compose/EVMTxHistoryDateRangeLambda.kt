/*
 * Returns a composable block bound to a date range picker state. Inside it, the selected start and
 * end dates are read as epoch milliseconds, and either one may be null.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.material3.DateRangePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.chat.uikit.evmwallet.compose.theme.EVMColors

/**
 * The opt-in is needed because DateRangePickerState is an experimental Material 3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun evmTxHistoryDateRangeLambda(
    state: DateRangePickerState,
    label: String,
    value: String,
    content: (Long?, Long?) -> Unit,
    dialogState: MutableState<Any?>,
    colors: EVMColors
): @Composable () -> Unit = {
        state.selectedStartDateMillis to state.selectedEndDateMillis
    }
