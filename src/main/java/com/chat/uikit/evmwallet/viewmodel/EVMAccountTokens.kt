package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMCustomTokenStore
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.network.EVMRpcClient
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * The tokens [address] holds on [network]: the native coin first, then ERC-20 tokens found through
 * Alchemy, then the wallet's custom tokens not already listed.
 */
internal suspend fun loadTokensForNetwork(address: String, network: EVMNetwork): List<EVMToken> = coroutineScope {
    val nativeDeferred = async { NativeBalanceLoader(network, address).load() }
    val erc20Deferred = async { Erc20TokenLoader(network, address).load() }
    val erc20 = erc20Deferred.await().map { it.copy(rpcUrl = network.rpcUrl, chainId = network.chainId, isLoading = false) }
    val known = erc20.map { it.contractAddress.lowercase() }.toSet()
    val custom = EVMCustomTokenStore.tokensFor(address, network.storageKey)
        .filter { it.contractAddress.lowercase() !in known }
        .map { token ->
            async {
                val balance = runCatching {
                    EVMRpcClient.getERC20Balance(network.rpcUrl, address, token.contractAddress, token.decimals)
                }.getOrDefault(0.0)
                EVMToken(
                    symbol = token.symbol,
                    name = token.name,
                    network = network.storageKey,
                    rpcUrl = network.rpcUrl,
                    iconUrl = token.iconUrl,
                    contractAddress = token.contractAddress,
                    decimals = token.decimals,
                    balance = balance,
                    isLoading = false,
                    chainId = network.chainId,
                )
            }
        }.awaitAll()
    val native = EVMToken(
        symbol = network.symbol,
        name = network.displayName,
        network = network.storageKey,
        rpcUrl = network.rpcUrl,
        iconUrl = network.iconUrl,
        contractAddress = "",
        balance = nativeDeferred.await().toDouble(),
        isLoading = false,
        chainId = network.chainId,
        assetPlatformId = network.assetPlatformId,
        nativeCoinId = network.nativeCoinId,
    )
    listOf(native) + erc20 + custom
}
