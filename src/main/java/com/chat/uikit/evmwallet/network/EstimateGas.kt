/*
 * Requests eth_estimateGas for one call object and returns the estimate as a Long.
 */
package com.chat.uikit.evmwallet.network

import java.math.BigInteger

import org.json.JSONArray
import org.json.JSONObject

suspend fun estimateGas(rpcUrl: String, from: String?, to: String, value: BigInteger, data: String): Long {
    val txObj = JSONObject().apply {
        // A null or blank sender leaves "from" out of the object entirely.
        from?.takeIf { it.isNotBlank() }?.let { put("from", it) }
        put("to", to)
        put("value", "0x${value.toString(16)}")
        put("data", data)
    }
    val params = JSONArray().put(txObj)
    val resp = EVMRpcClient.call(rpcUrl, "eth_estimateGas", params)
    // A missing result yields a fixed fallback rather than an error.
    val hex = resp.optString("result", "0x5208")
    return EVMRpcClient.hexToBigInteger(hex).toLong()
}
