/*
 * Builds the eth_getTransactionCount parameters, sends them through EVMRpcClient.call on the IO
 * dispatcher, and turns the hex result into a Long.
 */
package com.chat.uikit.evmwallet.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** eth_getTransactionCount → nonce
 *
 * Gets the nonce of the account, counting pending transactions.
 */
internal suspend fun EVMRpcClient.getTransactionCount(rpcUrl: String, address: String): Long = withContext(Dispatchers.IO) {
    val params: JSONArray = JSONArray().apply {
        put(address)
        put("pending")
    }
    val result: JSONObject = EVMRpcClient.call(rpcUrl, "eth_getTransactionCount", params)
    // A missing result becomes "0x0", so the nonce reads 0 instead of failing.
    val hex: String = result.optString("result", "0x0")
    EVMRpcClient.hexToBigInteger(hex).toLong()
}
