package com.chat.uikit.evmwallet.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * eth_sendRawTransaction → transactionHash String
 *
 * Sends the signed transaction to the node; an RPC error is thrown as a RuntimeException.
 */
internal suspend fun EVMRpcClient.sendRawTransaction(rpcUrl: String, signedTxHex: String): String = withContext(Dispatchers.IO) {
    val params: JSONArray = JSONArray().put(signedTxHex)
    val result: JSONObject = EVMRpcClient.call(rpcUrl, "eth_sendRawTransaction", params)
    // A JSON-RPC failure comes back as an "error" object, so it is checked before "result" is
    // read.
    result.optJSONObject("error")
        ?.let { error -> throw RuntimeException(error.optString("message", "broadcast failed")) }

    result.optString("result") ?: throw RuntimeException("null txHash")
}
