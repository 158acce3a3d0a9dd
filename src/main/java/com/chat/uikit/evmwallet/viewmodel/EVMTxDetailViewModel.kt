/*
 * Looks up the fee and receipt status of one transaction record and publishes them as a UI state
 * flow. A caller passes a record to load, which first resets the state, then resolves the active
 * wallet's network and fetches the receipt in a view-model-scoped coroutine. Each outcome copies
 * new fields into the shared state, and every path clears isGasLoading.
 */
package com.chat.uikit.evmwallet.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.model.EVMFeeOption
import com.chat.uikit.evmwallet.model.EVMTxRecord
import com.chat.uikit.evmwallet.network.EVMRpcClient
import java.math.BigInteger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EVMTxDetailViewModel(app: Application) : AndroidViewModel(app) {

    data class UiState(
        val record: EVMTxRecord? = null,
        val gasFeeStr: String = "",
        val isGasLoading: Boolean = true,
        val receiptStatus: String? = null
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    fun load(record: EVMTxRecord) {
        /**
         * Replaces the whole state so a reused view model never shows the previous transaction's
         * fee or status.
         */
        _uiState.value = UiState(record = record, isGasLoading = true)
        val ctx = getApplication<Application>()
        val wallet = EVMWalletStore.activeWallet
        val network = wallet?.let { EVMNetworkConfig.findByStorageKey(it.selectedNetwork) }
        /**
         * With no resolvable network, no RPC call is made and the fee string stays empty.
         */
        if (network == null) { _uiState.value = _uiState.value.copy(isGasLoading = false); return }
        viewModelScope.launch {
            try {
                val pendingStr = ctx.getString(R.string.evm_tx_detail_gas_pending)
                val receipt = EVMRpcClient.getTransactionReceipt(network.rpcUrl, record.txHash)
                // A null receipt is shown as the pending text with no status.
                if (receipt == null) {
                    _uiState.value = _uiState.value.copy(isGasLoading = false, gasFeeStr = pendingStr, receiptStatus = null)
                    return@launch
                }
                // Fall back to the transaction's own gas price when the receipt has none
                var price = receipt.effectiveGasPrice
                if (price <= BigInteger.ZERO) {
                    price = EVMRpcClient.getTransactionGasPrice(network.rpcUrl, record.txHash) ?: BigInteger.ZERO
                }
                // The fee is in wei; for example, 21000 gas at 2000000000 wei gives 42000000000000
                // wei.
                val fee = receipt.gasUsed.multiply(price)
                // A zero fee, as when no gas price could be found, shows "--" instead of a
                // formatted amount.
                val feeStr = if (fee <= BigInteger.ZERO) "--" else EVMFeeOption.formatFeeWei(fee, network.symbol)
                _uiState.value = _uiState.value.copy(isGasLoading = false, gasFeeStr = feeStr, receiptStatus = receipt.status)
            } catch (_: Exception) {
                // On failure only the loading flag changes, so the fields keep their reset values.
                _uiState.value = _uiState.value.copy(isGasLoading = false)
            }
        }
    }
}
