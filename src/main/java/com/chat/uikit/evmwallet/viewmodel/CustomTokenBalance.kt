package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMCustomToken
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.network.EVMRpcClient

private suspend fun fetchCustomTokenBalance(
    custom: EVMCustomToken, network: EVMNetwork, address: String
): EVMToken {
    // Any RPC or conversion failure yields 0.0, so a failed lookup looks like an empty balance and
    // the token entry is still returned.
    val balance = runCatching {
        EVMRpcClient.getERC20Balance(network.rpcUrl, address, custom.contractAddress, custom.decimals).toDouble()
    }.getOrDefault(0.0)
    return EVMToken(
        symbol = custom.symbol, name = custom.name,
        chainId = network.storageKey, rpcUrl = network.rpcUrl,
        iconUrl = custom.iconUrl, contractAddress = custom.contractAddress,
        decimals = custom.decimals, balance = balance,
        isNative = false
    )
}
