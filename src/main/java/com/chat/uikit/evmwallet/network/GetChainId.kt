/*
 * Reads the node's chain id; a missing result falls back to 1.
 */
package com.chat.uikit.evmwallet.network

import org.json.JSONArray

suspend fun getChainId(rpcUrl: String): Long {
    val json = EVMRpcClient.call(rpcUrl, "eth_chainId", JSONArray())
    val hex = json.optString("result", "0x1")
    return EVMRpcClient.hexToBigInteger(hex).toLong()
}
