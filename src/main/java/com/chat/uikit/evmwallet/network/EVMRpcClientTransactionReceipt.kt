package com.chat.uikit.evmwallet.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * eth_getTransactionReceipt → TxReceipt? null if the node returns no receipt
 *
 * The effective gas price falls back to the gas price when it is empty.
 */
internal suspend fun EVMRpcClient.getTransactionReceipt(
    rpcUrl: String, txHash: String
): EVMRpcClient.TxReceipt? = withContext(Dispatchers.IO) {
    val params: JSONArray = JSONArray().put(txHash)
    // A null receipt means the transaction has not been mined yet, so callers can poll.
    val result: JSONObject = EVMRpcClient.call(rpcUrl, "eth_getTransactionReceipt", params)
        .optJSONObject("result") ?: return@withContext null

    // effectiveGasPrice is read first. If it is absent, gasPrice is used, and "0x0" if both are
    // absent.
    EVMRpcClient.TxReceipt(
        gasUsed = EVMRpcClient.hexToBigInteger(result.optString("gasUsed", "0x0")),
        effectiveGasPrice = EVMRpcClient.hexToBigInteger(
            result.optString("effectiveGasPrice").ifEmpty { result.optString("gasPrice", "0x0") }
        ),
        status = result.optString("status", "0x0"),
    )
}
