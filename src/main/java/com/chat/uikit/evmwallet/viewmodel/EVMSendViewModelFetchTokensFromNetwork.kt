package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMNetwork

internal suspend fun EVMSendViewModel.fetchTokensFromNetwork(address: String, network: EVMNetwork) {
        // Native first, then ERC-20, then custom tokens.
        val tokens = loadTokensForNetwork(address, network)
        _uiState.value = _uiState.value.copy(availableTokens = tokens)
        val current = _uiState.value.selectedToken
        if (current != null) {
            // Keep the current selection, pointing it at the refreshed token entry
            val refreshed = tokens.find { it.symbol.equals(current.symbol, true) && it.contractAddress.equals(current.contractAddress, true) }
            // If nothing matches, the earlier selection stays as it was.
            if (refreshed != null) _uiState.value = _uiState.value.copy(selectedToken = refreshed)
        } else {
            selectToken(tokens.first())
        }
    }
