package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.uikit.evmwallet.network.EVMRpcClient
import java.math.BigDecimal
import kotlin.coroutines.cancellation.CancellationException

/**
 * Fetches the native-coin balance for [address] on a given EVM [network].
 *
 * Backed by [EVMRpcClient.getBalance]. Returns `BigDecimal.ZERO` on any RPC error.
 */
internal class NativeBalanceLoader(
    private val network: EVMNetwork,
    private val address: String
) {
    suspend fun load(): BigDecimal {
        // Any RPC failure reads as zero, so callers cannot tell an error from an empty account.
        return runCatching { EVMRpcClient.getBalance(network.rpcUrl, address) }
            .onFailure { if (it is CancellationException) throw it }
            .getOrDefault(BigDecimal.ZERO)
    }
}
