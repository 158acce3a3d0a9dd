/*
 * Reads an address's native coin balance from the network's RPC endpoint, giving zero when the
 * call fails.
 */
package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.network.EVMRpcClient
import java.math.BigDecimal

internal suspend fun fetchNativeBalance(network: EVMNetwork, address: String): BigDecimal =
    runCatching { EVMRpcClient.getBalance(network.rpcUrl, address) }.getOrDefault(BigDecimal.ZERO)
