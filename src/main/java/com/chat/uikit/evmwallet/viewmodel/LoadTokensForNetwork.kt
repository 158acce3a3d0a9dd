package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMCustomTokenStore
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.model.EVMToken
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Fetches the complete token list for [address] on [network]:
 *
 *  1. Native coin balance
 *  2. ERC-20 holdings
 *  3. Custom / manually-added tokens stored in [EVMCustomTokenStore]
 *
 * Deduplicates: any custom token whose contract already appeared in step 2 is dropped.
 */
internal suspend fun loadTokensForNetwork(
    address: String,
    network: EVMNetwork
): List<EVMToken> = coroutineScope {
    // Step 1 + 2: fetch in parallel
    val nativeDeferred = async { fetchNativeBalance(network, address) }
    val erc20Deferred  = async { fetchErc20Tokens(network, address) }

    // If either fetch throws, coroutineScope cancels the other and the whole call fails, so no
    // partial list is returned.
    val nativeBal = nativeDeferred.await()
    val erc20     = erc20Deferred.await()

    // Step 3: custom tokens — skip any contract already in the ERC-20 list
    val alreadyPresent = erc20.map { it.contractAddress.lowercase() }.toSet()
    // Lowercasing makes the match case-insensitive, so checksummed and lowercase forms of one
    // contract count as one token.
    val customTokens   = EVMCustomTokenStore.tokensFor(address, network.storageKey)
        .filter { it.contractAddress.lowercase() !in alreadyPresent }

    // Custom tokens are fetched concurrently; awaiting in list order keeps the store's order.
    val customResults = if (customTokens.isEmpty()) emptyList()
    else customTokens.map { custom ->
        async { fetchCustomToken(custom, network, address) }
    }.map { it.await() }

    // Assemble: native first, then ERC-20, then custom
    val nativeToken = EVMToken(
        symbol           = network.symbol,
        name             = network.displayName,
        network          = network.storageKey,
        rpcUrl           = network.rpcUrl,
        iconUrl          = network.iconUrl,
        contractAddress  = "",
        balance          = nativeBal.toDouble()
    )
    listOf(nativeToken) + erc20 + customResults
}
