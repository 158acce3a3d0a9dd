package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.network.AlchemyClient

/**
 * Loads ERC-20 tokens owned by [address] on a single EVM [network].
 *
 * Pipeline:
 *   1. [AlchemyClient.supportsAlchemy] — skip networks Alchemy doesn't cover (returns empty).
 *   2. [AlchemyClient.getERC20Tokens] — fetches the tokens from Alchemy.
 *
 * Failures collapse to an empty list.
 */
internal class Erc20TokenLoader(
    private val network: EVMNetwork,
    private val address: String
) {
    suspend fun load(): List<EVMToken> {
        // Checked first, so unsupported networks make no request and return empty.
        if (!AlchemyClient.supportsAlchemy(network.storageKey)) return emptyList()
        // A failed fetch also returns empty, so callers cannot tell it from an address holding no
        // tokens.
        return runCatching {
            AlchemyClient.getERC20Tokens(network.storageKey, address)
        }.getOrElse { emptyList() }
    }
}
