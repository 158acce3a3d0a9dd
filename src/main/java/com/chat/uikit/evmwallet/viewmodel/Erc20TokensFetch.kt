/*
 * Lists the ERC-20 tokens an address holds on a network through the Alchemy client.
 */
package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.network.AlchemyClient

internal suspend fun fetchErc20Tokens(
    network: EVMNetwork, address: String
): List<EVMToken> {
    // Unsupported networks and failed calls both yield an empty list.
    if (!AlchemyClient.supportsAlchemy(network.storageKey)) return emptyList()
    return runCatching { AlchemyClient.getERC20Tokens(network.storageKey, address) }.getOrDefault(emptyList())
}
