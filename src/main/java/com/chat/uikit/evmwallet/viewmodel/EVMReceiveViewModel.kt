package com.chat.uikit.evmwallet.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.evmwallet.cache.EVMSnapshotCache
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.network.AlchemyClient
import com.chat.uikit.evmwallet.network.EVMRpcClient
import java.math.BigDecimal
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the receive screen.
 *
 * Loads the tokens for the currently-active wallet and exposes
 * the initially-selected token plus a flag indicating whether the
 * tokens fetch is still in flight.
 */
class EVMReceiveViewModel(app: Application) : AndroidViewModel(app) {

    data class UiState(
        val selectedToken: EVMToken? = null,
        /**
         * `true` while we're still trying to resolve which token to
         * preselect (snapshot cache read happens synchronously, but
         * cold-cache paths kick off a network fetch).
         */
        val isLoadingTokens: Boolean = true
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /** The token requested by the caller (set once in [init]). */
    private var preselected: EVMToken? = null

    fun init(preselected: EVMToken?) {
        // Each call overwrites the previous request and starts a new load.
        this.preselected = preselected
        loadSelectedToken()
    }

    /**
     * Pin the given token as the current selection and end the
     * loading state.
     */
    private fun applySelected(token: EVMToken) {
        // Replaces the whole state instead of copying it.
        _uiState.value = UiState(selectedToken = token, isLoadingTokens = false)
    }

    /**
     * Resolve the initially-displayed token. Strategy:
     *  1. If a specific [preselected] token was given, prefer it
     *     (or its counterpart from the loaded list).
     *  2. Otherwise default to the active network's native asset.
     *  3. If we have nothing in cache, kick a single-shot fetch of
     *     balances for the active wallet (just native + ERC-20 for
     *     the current network).
     */
    private fun loadSelectedToken() {
        val activeWallet = EVMWalletStore.activeWallet
        val activeNetwork = activeWallet?.let { EVMNetworkConfig.findByStorageKey(it.selectedNetwork) }
        // With no wallet or an unknown network key, loading ends with nothing selected.
        if (activeWallet == null || activeNetwork == null) {
            _uiState.value = UiState(selectedToken = null, isLoadingTokens = false)
            return
        }

        val snapshot = EVMSnapshotCache.load(getApplication(), activeWallet.evmAddress, activeNetwork.storageKey)
        // An empty snapshot is treated like a cache miss and triggers the fetch.
        if (snapshot != null && snapshot.tokens.isNotEmpty()) {
            applySelected(resolveSelection(preselected, snapshot.tokens))
            return
        }

        // Cold cache: stay in "loading" state with a placeholder token
        // and fire a one-shot network fetch.
        _uiState.value = UiState(
            selectedToken = preselected ?: placeholderNativeToken(activeNetwork),
            isLoadingTokens = true,
        )
        // Runs in viewModelScope, so the fetch is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            fetchSelectedFromNetwork()
        }
    }

    /**
     * Lightweight, targeted fetch for cold-cache paths. Pulls the
     * native balance and ERC-20 list only for the active wallet +
     * network. Failures of the individual requests fall back to a
     * zero balance / empty list.
     */
    private suspend fun fetchSelectedFromNetwork() {
        // Wallet and network are read again because they may have changed since the launch. If
        // either is missing, loading ends with nothing fetched.
        val wallet = EVMWalletStore.activeWallet
        val network = wallet?.let { EVMNetworkConfig.findByStorageKey(it.selectedNetwork) }
        if (wallet == null || network == null) { _uiState.value = _uiState.value.copy(isLoadingTokens = false); return }
        val address = wallet.evmAddress
        try {
            // The two requests run concurrently. Each one replaces its own failure with a zero
            // balance or an empty list, so one failed call still yields a selection.
            coroutineScope {
                val nativeDeferred = async {
                    runCatching { EVMRpcClient.getBalance(network.rpcUrl, address) }.getOrDefault(BigDecimal.ZERO)
                }
                val erc20Deferred = async {
                    runCatching { AlchemyClient.getERC20Tokens(network.storageKey, address) }.getOrDefault(emptyList())
                }
                val balance = nativeDeferred.await()
                val erc20 = erc20Deferred.await()
                val nativeToken = EVMToken(
                    symbol = network.symbol,
                    name = network.displayName,
                    network = network.storageKey,
                    rpcUrl = network.rpcUrl,
                    iconUrl = network.iconUrl,
                    contractAddress = "",
                    balance = balance.toDouble(),
                )
                // The network's own token goes first, so it is the one picked by firstOrNull when
                // nothing in the list is flagged native.
                val all = listOf(nativeToken) + erc20
                applySelected(resolveSelection(preselected, all))
            }
        } catch (_: Exception) {
            // Non-fatal: fall back to the active network's token, or
            // just end the loading state if there is no network.
            val fallback = EVMNetworkConfig.findByStorageKey(wallet.selectedNetwork)
            if (fallback != null) {
                applySelected(placeholderNativeToken(fallback))
            } else {
                // Keeps the placeholder already shown and only clears the loading flag.
                _uiState.value = _uiState.value.copy(isLoadingTokens = false)
            }
        }
    }

    private fun resolveSelection(pre: EVMToken?, all: List<EVMToken>): EVMToken {
        if (pre != null) {
            // Prefer the loaded counterpart of the requested token.
            return all.firstOrNull {
                // Symbol and contract address are both compared ignoring case. Native entries have
                // an empty contract address, so they match each other by symbol alone. With no
                // match, the caller's token is returned unchanged.
                it.symbol.equals(pre.symbol, ignoreCase = true) &&
                    it.contractAddress.equals(pre.contractAddress, ignoreCase = true)
            } ?: pre
        }
        // Fallback order is: a token flagged isNative, then the first entry, then a placeholder
        // for the active network, then a fixed token. The result is never null.
        return all.firstOrNull { it.isNative }
            ?: all.firstOrNull()
            ?: EVMWalletStore.activeWallet
                ?.selectedNetwork
                ?.let { EVMNetworkConfig.findByStorageKey(it) }
                ?.let(::placeholderNativeToken)
            ?: EVMToken(
                symbol = "ETH", name = "Ethereum", network = "Ethereum",
                rpcUrl = "", iconUrl = "", contractAddress = "",
            )
    }

    /**
     * Synthesize a token entry from a [EVMNetwork] for the brief
     * window before token balances finish loading.
     */
    private fun placeholderNativeToken(network: EVMNetwork): EVMToken = EVMToken(
        symbol = network.symbol,
        name = network.displayName,
        network = network.storageKey,
        rpcUrl = network.rpcUrl,
        iconUrl = network.iconUrl,
        contractAddress = "",
    )
}
