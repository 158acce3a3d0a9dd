/*
 * Derives a base fee and slow, normal and fast priority tips from the node's fee history over the
 * last five blocks. On L1, when all three percentile tips fall under the minimum tip, they are
 * rebuilt from the node's suggested priority fee or from a fixed gwei ladder. ensureDistinctTips
 * then has the final say on the tips.
 */
package com.chat.uikit.evmwallet.network

import java.math.BigInteger

import org.json.JSONArray

suspend fun getFeeHistory(isLayer2: Boolean, rpcUrl: String): EVMRpcClient.FeeHistoryResult {
    val minTip = EVMRpcClient.minTipWei(isLayer2)
    val params = JSONArray().apply {
        put(5)
        put("latest")
        put(JSONArray().apply { put(10); put(50); put(90) })
    }
    val json = EVMRpcClient.call(rpcUrl, "eth_feeHistory", params)
    val result = json.optJSONObject("result")
        ?: throw EVMRpcClient.RpcException("eth_feeHistory: empty result")

    val baseFees = result.optJSONArray("baseFeePerGas")
    val rewards = result.optJSONArray("reward")

    // Takes the last baseFeePerGas entry; a missing array yields zero, which the check below
    // rejects.
    val latestBase = baseFees?.optString(baseFees.length() - 1) ?: "0x0"
    val baseFee = EVMRpcClient.hexToBigInteger(latestBase)

    var slow = EVMRpcClient.parseRewardTip(rewards, 0)
    var normal = EVMRpcClient.parseRewardTip(rewards, 1)
    var fast = EVMRpcClient.parseRewardTip(rewards, 2)

    if (baseFee <= BigInteger.ZERO) {
        throw EVMRpcClient.RpcException("eth_feeHistory: invalid baseFee")
    }

    // On L1, fall back to the node's suggested priority fee when every reward percentile is below the minimum tip
    val allBelowMin = slow < minTip && normal < minTip && fast < minTip
    if (allBelowMin && !isLayer2) {
        val suggested = EVMRpcClient.getMaxPriorityFeePerGas(rpcUrl)
        if (suggested >= EVMRpcClient.ONE_GWEI) {
            normal = suggested
            // With a 2 gwei suggestion, slow becomes 1.4 gwei and fast max(3, 3) = 3 gwei.
            slow = suggested.multiply(BigInteger.valueOf(7)).divide(BigInteger.TEN).max(EVMRpcClient.ONE_GWEI)
            fast = suggested.multiply(BigInteger.valueOf(15)).divide(BigInteger.TEN).max(normal + EVMRpcClient.ONE_GWEI)
        } else {
            // A suggestion under 1 gwei is ignored in favour of fixed 1, 2 and 3 gwei.
            slow = EVMRpcClient.ONE_GWEI
            normal = EVMRpcClient.ONE_GWEI * BigInteger.valueOf(2)
            fast = EVMRpcClient.ONE_GWEI * BigInteger.valueOf(3)
        }
    }

    val (s, n, f) = EVMRpcClient.ensureDistinctTips(slow, normal, fast, isLayer2)

    return EVMRpcClient.FeeHistoryResult(baseFee, s, n, f)
}
