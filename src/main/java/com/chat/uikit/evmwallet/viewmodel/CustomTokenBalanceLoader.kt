/*
 * Builds an EVMToken for a user-added token by reading its ERC-20 balance for the address from the
 * network's RPC endpoint, then combining the token's metadata with the network's storage key and
 * RPC URL.
 */
package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMCustomToken
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.network.EVMRpcClient

/**
 * Loads the balance of a custom token over RPC; a failed call yields a zero balance.
 */
internal class CustomTokenBalanceLoader(
    private val custom: EVMCustomToken,
    private val network: EVMNetwork,
    private val address: String
) {

    suspend fun load(): EVMToken {
        val balance = runCatching {
            EVMRpcClient.getERC20Balance(network.rpcUrl, address, custom.contractAddress, custom.decimals).toDouble()
        }.getOrDefault(0.0)

        // The result is always marked non-native, with contract address and decimals taken from
        // the custom token.
        return EVMToken(
            symbol = custom.symbol,
            name = custom.name,
            networkKey = network.storageKey,
            rpcUrl = network.rpcUrl,
            iconUrl = custom.iconUrl,
            contractAddress = custom.contractAddress,
            decimals = custom.decimals,
            balance = balance,
            isNative = false
        )
    }
}
