/*
 * Turns a stored custom ERC-20 token into a wallet token for one network, copying its metadata and
 * reading the address's balance over that network's RPC endpoint.
 */
package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMCustomToken
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.network.EVMRpcClient

internal suspend fun fetchCustomToken(
    customToken: EVMCustomToken, network: EVMNetwork, address: String
): EVMToken {
    // Any exception from the balance call gives a balance of 0.0, so the token is still returned.
    val balance = runCatching {
        EVMRpcClient.getERC20Balance(network.rpcUrl, address, customToken.contractAddress, customToken.decimals)
    }.getOrDefault(0.0)
    return EVMToken(
        symbol = customToken.symbol, name = customToken.name,
        network = network.storageKey, rpcUrl = network.rpcUrl,
        iconUrl = customToken.iconUrl, contractAddress = customToken.contractAddress,
        decimals = customToken.decimals, balance = balance
    )
}
