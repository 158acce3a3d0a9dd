package com.chat.uikit.evmwallet.network

import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * eth_maxPriorityFeePerGas → big integer gas fee
 *
 * Falls back to 0 when the node returns no result.
 */
internal suspend fun EVMRpcClient.getMaxPriorityFeePerGas(rpcUrl: String): BigInteger = withContext(Dispatchers.IO) {
    // A missing "result" key becomes "0x0", so the fee falls back to zero instead of throwing.
    val result: JSONObject = EVMRpcClient.call(rpcUrl, "eth_maxPriorityFeePerGas", JSONArray())
    val hex: String = result.optString("result", "0x0")
    EVMRpcClient.hexToBigInteger(hex)
}
