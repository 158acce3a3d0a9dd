/*
 * Fetches an address's latest native balance and converts wei to whole coins.
 */
package com.chat.uikit.evmwallet.network

import java.math.BigDecimal

import org.json.JSONArray

suspend fun getBalance(rpcUrl: String, address: String): BigDecimal {
    val json = EVMRpcClient.call(rpcUrl, "eth_getBalance", JSONArray().apply { put(address); put("latest") })
    val hex = json.optString("result", "0x0")
    val wei = EVMRpcClient.hexToBigInteger(hex)
    // Dividing by 10^18 is exact, so 1500000000000000000 wei gives 1.5.
    return BigDecimal(wei).divide(BigDecimal("1000000000000000000"))
}
