package com.chat.uikit.evmwallet.network

import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * eth_getTransactionByHash → BigInteger? gas fee (wei)
 *
 * Gets the gas price of the given transaction, or null if the transaction
 * or its gas price is missing.
 */
internal suspend fun EVMRpcClient.getTransactionGasPrice(
    rpcUrl: String, txHash: String
): BigInteger? = withContext(Dispatchers.IO) {
    val params: JSONArray = JSONArray().put(txHash)
    // A null or non-object "result" means the node does not know the transaction.
    val result: JSONObject =
        EVMRpcClient.call(rpcUrl, "eth_getTransactionByHash", params).optJSONObject("result")
            ?: return@withContext null
    // An absent gasPrice reads as the empty string, which is mapped to null.
    val gasPrice: String = result.optString("gasPrice", "")
    if (gasPrice.isBlank()) null else EVMRpcClient.hexToBigInteger(gasPrice)
}
