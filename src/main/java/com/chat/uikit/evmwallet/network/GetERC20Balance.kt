package com.chat.uikit.evmwallet.network

import java.math.BigDecimal

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the ERC-20 `balanceOf(address)` balance for an owner.
 *
 * @param owner wallet address.
 * @param contract ERC-20 contract address.
 * @param decimals token decimal scale.
 * @param rpcUrl chain RPC endpoint.
 * @return balance in human-readable token units.
 */
suspend fun getERC20Balance(owner: String, rpcUrl: String, decimals: Int, contract: String): Double {
    // ABI-encodes the owner as one 32-byte word: the 0x prefix is dropped, then it is left-padded
    // with zeros to 64 hex characters.
    val paddedOwner = owner.removePrefix("0x").lowercase().padStart(64, '0')
    // Function selector followed by the encoded owner argument.
    val data = "0x70a08231$paddedOwner"
    
    val callObj = JSONObject().apply {
        put("to", contract)
        put("data", data)
    }
    
    val params = JSONArray().apply {
        put(callObj)
        put("latest")
    }
    
    val json = EVMRpcClient.call(rpcUrl, "eth_call", params)
    val hex = json.optString("result", "0x0")
    val balRaw = EVMRpcClient.hexToBigInteger(hex)
    
    // decimals must be non-negative, since BigDecimal.pow throws otherwise. A raw 2500000 with 6
    // decimals yields 2.5.
    val divisor = BigDecimal.TEN.pow(decimals)
    return BigDecimal(balRaw).divide(divisor).toDouble()
}
