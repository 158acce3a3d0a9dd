package com.chat.uikit.evmwallet.network

import java.math.BigInteger

import org.json.JSONArray

suspend fun getGasPrice(rpcUrl: String): BigInteger {
    val json = EVMRpcClient.call(rpcUrl, "eth_gasPrice", JSONArray())
    // With no "result" field, this falls back to 0x3B9ACA00, which is 1000000000 wei.
    val hex = json.optString("result", "0x3B9ACA00")
    return EVMRpcClient.hexToBigInteger(hex)
}
