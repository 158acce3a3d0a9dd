package com.chat.uikit.evmwallet.network

import java.math.BigInteger

import org.json.JSONArray

suspend fun getGasPrice(rpcUrl: String): BigInteger {
    val json = EVMRpcClient.call(rpcUrl, "eth_gasPrice", JSONArray())
    // With no "result" field, the node's error is raised instead of returning a price.
    if (!json.has("result")) throw IllegalStateException("eth_gasPrice failed: ${json.opt("error")}")
    val hex = json.getString("result")
    return EVMRpcClient.hexToBigInteger(hex)
}
