package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMCustomTokenStore
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.model.EVMToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun EVMSendViewModel.fetchTokensFromNetwork(scope: CoroutineScope, address: String, network: EVMNetwork) {
        // Both requests start before either is awaited, so the native and ERC-20 fetches run at
        // the same time.
        val nativeDeferred = scope.async { fetchNativeBalance(network = network, address = address) }
        val erc20Deferred = scope.async { fetchErc20Tokens(network = network, address = address) }
        val nativeBalance = nativeDeferred.await()
        val erc20 = erc20Deferred.await()
        // Lowercased so matching ignores letter case in contract addresses.
        val existingContractAddresses = erc20.map { it.contractAddress.lowercase() }.toSet()
        // Custom tokens already covered by the ERC-20 list are skipped
        val customTokens = EVMCustomTokenStore.tokensFor(address, network.storageKey)
            .filter { it.contractAddress.lowercase() !in existingContractAddresses }
        // Every custom fetch is launched before any is awaited, and the results keep the store's
        // order.
        val customFetched = if (customTokens.isEmpty()) emptyList() else customTokens.map { custom ->
            scope.async { fetchCustomToken(customToken = custom, network = network, address = address) }
        }.map { it.await() }
        val nativeToken = EVMToken(
            symbol          = network.symbol,
            name            = network.displayName,
            network         = network.storageKey,
            rpcUrl          = network.rpcUrl,
            iconUrl         = network.iconUrl,
            contractAddress = "",
            balance         = nativeBalance.toDouble()
        )
        // The native token always comes first, then ERC-20 tokens, then custom ones.
        val tokens = listOf(nativeToken) + erc20 + customFetched
        _uiState.value = _uiState.value.copy(availableTokens = tokens)
        val current = _uiState.value.selectedToken
        if (current != null) {
            // Keep the current selection, pointing it at the refreshed token entry
            val refreshed = tokens.find { it.symbol.equals(current.symbol, true) && it.contractAddress.equals(current.contractAddress, true) }
            // If nothing matches, the earlier selection stays as it was.
            if (refreshed != null) _uiState.value = _uiState.value.copy(selectedToken = refreshed)
        } else {
            selectToken(nativeToken)
        }
    }
