/*
 * Immutable value record describing one EVM chain: its labels, native symbol, RPC endpoint, chain
 * id, icon, explorer link prefix, fee-model flag and layer flag.
 */
package com.chat.base.evmwallet.store

data class EVMNetwork(
    val displayName: String,
    val storageKey: String,
    val subtitle: String,
    val symbol: String,
    val rpcUrl: String,
    val chainId: Long,
    val iconUrl: String,
    val explorerBaseUrl: String,
    val isEIP1559: Boolean,
    val isLayer2: Boolean,
    val assetPlatformId: String = "",
    val nativeCoinId: String = "",
)
