/*
 * Wraps Ethereum JSON-RPC calls used by the EVM wallet: balances, gas estimation, fee suggestions,
 * nonce, sending and receipt polling. Every public query runs on the IO dispatcher and goes
 * through call, which builds the request body, swaps in the configured node through endpoint, and
 * turns HTTP, parse and RPC errors into RpcException. Fee suggestions come from eth_feeHistory
 * percentiles or, on layer 2 and on weak history, from eth_gasPrice. ensureDistinctTips then
 * orders the slow, normal and fast tips.
 */
package com.chat.uikit.evmwallet.network

import com.chat.base.config.WKApiConfig
import com.chat.base.evmwallet.store.EVMNetworkConfig
import java.math.BigDecimal
import java.math.BigInteger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object EVMRpcClient {

    private val client = OkHttpClient.Builder()
        .connectTimeout(12, TimeUnit.SECONDS)
        .readTimeout(12, TimeUnit.SECONDS)
        .build()
    private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()
    /**
     * 10^9 wei; also the floor for layer 1 tips and the spacing between them.
     */
    val ONE_GWEI: BigInteger = BigInteger.valueOf(1_000_000_000L)

    data class FeeHistoryResult(
        val baseFee: BigInteger,
        val slowTip: BigInteger,
        val normalTip: BigInteger,
        val fastTip: BigInteger,
    ) {
        private val two = BigInteger.valueOf(2)
        // Doubling the base fee leaves room for base fee rises before inclusion, e.g. base 20 gwei
        // and tip 2 gwei give a cap of 42 gwei against an expected price of 22 gwei.
        fun maxFeePerGas(tip: BigInteger) = baseFee * two + tip
        fun effectiveGasPrice(tip: BigInteger) = baseFee + tip
    }

    class RpcException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)

    private fun minTipWei(isLayer2: Boolean): BigInteger =
        if (isLayer2) BigInteger.ZERO else ONE_GWEI

    /**
     * The per-network URL wins whenever rpcUrlForNetwork returns non-null for the storage key.
     */
    fun preferredSendRpcUrl(storageKey: String, fallbackRpcUrl: String): String =
        AlchemyClient.rpcUrlForNetwork(storageKey) ?: fallbackRpcUrl

    suspend fun getBalance(rpcUrl: String, address: String): BigDecimal = withContext(Dispatchers.IO) {
        val json = call(rpcUrl, "eth_getBalance", JSONArray().put(address).put("latest"))
        val wei = hexToBigInteger(json.optString("result", "0x0"))
        // Wei to ether uses a fixed 18 decimals, e.g. 1_500_000_000_000_000_000 wei becomes 1.5.
        BigDecimal(wei).movePointLeft(18)
    }

    suspend fun getERC20Balance(
        rpcUrl: String,
        owner: String,
        contract: String,
        decimals: Int,
    ): Double = withContext(Dispatchers.IO) {
        // balanceOf(address) call data: selector followed by the 32-byte padded owner address
        val data = "0x70a08231" + owner.removePrefix("0x").lowercase().padStart(64, '0')
        val tx = JSONObject().apply {
            put("to", contract)
            put("data", data)
        }
        val json = call(rpcUrl, "eth_call", JSONArray().put(tx).put("latest"))
        val raw = hexToBigInteger(json.optString("result", "0x0"))
        // The raw token units are scaled by the token's own decimals, e.g. 2_500_000 with decimals
        // 6 gives 2.5, then converted to Double.
        BigDecimal(raw).movePointLeft(decimals).toDouble()
    }

    suspend fun estimateGas(
        rpcUrl: String,
        to: String,
        value: BigInteger = BigInteger.ZERO,
        data: String = "0x",
        from: String? = null,
    ): Long = withContext(Dispatchers.IO) {
        val tx = JSONObject().apply {
            // Without from, the node estimates with no sender.
            if (from != null) put("from", from)
            put("to", to)
            // The value is sent as a 0x-prefixed hex quantity, e.g. 1000 wei becomes 0x3e8.
            put("value", "0x" + value.toString(16))
            put("data", data)
        }
        val json = call(rpcUrl, "eth_estimateGas", JSONArray().put(tx))
        hexToBigInteger(json.optString("result", "0x0")).toLong()
    }

    suspend fun getFeeHistory(
        rpcUrl: String,
        isLayer2: Boolean = false,
    ): FeeHistoryResult = withContext(Dispatchers.IO) {
        val percentiles = JSONArray().put(10).put(50).put(90)
        // Asks for the last 5 blocks, with the 10th, 50th and 90th tip percentiles becoming slow,
        // normal and fast.
        val json = call(rpcUrl, "eth_feeHistory", JSONArray().put("0x5").put("latest").put(percentiles))
        val result = json.getJSONObject("result")
        val baseFees = result.optJSONArray("baseFeePerGas")
        val baseFee = if (baseFees != null && baseFees.length() > 0) {
            // The last baseFeePerGas entry is used, which in eth_feeHistory is the base fee
            // projected for the block after the newest.
            hexToBigInteger(baseFees.optString(baseFees.length() - 1, "0x0"))
        } else {
            BigInteger.ZERO
        }
        val rewards = result.optJSONArray("reward")
        val minTip = minTipWei(isLayer2)
        val tips = ensureDistinctTips(
            parseRewardTip(rewards, 0).max(minTip),
            parseRewardTip(rewards, 1).max(minTip),
            parseRewardTip(rewards, 2).max(minTip),
            isLayer2,
        )
        FeeHistoryResult(baseFee, tips.first, tips.second, tips.third)
    }

    suspend fun getMaxPriorityFeePerGas(rpcUrl: String): BigInteger = withContext(Dispatchers.IO) {
        val json = call(rpcUrl, "eth_maxPriorityFeePerGas", JSONArray())
        hexToBigInteger(json.optString("result", "0x0"))
    }

    /**
     * Layer 2 skips history entirely. On layer 1, a failed history call or a base fee under 1 gwei
     * falls back to deriving fees from eth_gasPrice.
     */
    suspend fun getFeeHistoryOrFallback(rpcUrl: String, isLayer2: Boolean = false): FeeHistoryResult {
        if (isLayer2) return feeFromGasPriceL2(rpcUrl)
        val fromHistory = try {
            getFeeHistory(rpcUrl, isLayer2 = false)
        } catch (_: Throwable) {
            return feeFromGasPrice(rpcUrl, isLayer2 = false)
        }
        if (fromHistory.baseFee < ONE_GWEI) {
            return feeFromGasPrice(rpcUrl, isLayer2 = false)
        }
        return fromHistory
    }

    private suspend fun feeFromGasPrice(rpcUrl: String, isLayer2: Boolean): FeeHistoryResult {
        if (isLayer2) return feeFromGasPriceL2(rpcUrl)
        // A zero gas price falls back to 10 gwei. A failing eth_gasPrice call is not caught here
        // and propagates to the caller.
        val gasPrice = getGasPrice(rpcUrl).takeIf { it > BigInteger.ZERO }
            ?: ONE_GWEI * BigInteger.TEN
        val normalTip = (gasPrice / BigInteger.TEN).max(ONE_GWEI)
        val baseFee = (gasPrice - normalTip).max(ONE_GWEI)
        val slowTip = normalTip * BigInteger.valueOf(7) / BigInteger.TEN
        val fastTip = normalTip * BigInteger.valueOf(15) / BigInteger.TEN
        // Example with a 30 gwei gas price: normal 3, base 27, slow 2.1, fast 4.5. The spacing
        // then raises normal to 3.1 gwei, so the result is 2.1, 3.1 and 4.5 gwei.
        val tips = ensureDistinctTips(
            slowTip.coerceAtLeast(ONE_GWEI),
            normalTip,
            fastTip.coerceAtLeast(normalTip + ONE_GWEI),
            isLayer2 = false,
        )
        return FeeHistoryResult(baseFee, tips.first, tips.second, tips.third)
    }

    private suspend fun feeFromGasPriceL2(rpcUrl: String): FeeHistoryResult {
        val gasPrice = getGasPrice(rpcUrl).takeIf { it > BigInteger.ZERO }
            ?: (ONE_GWEI / BigInteger.valueOf(100))
        val fastTip = gasPrice / BigInteger.valueOf(4)
        // The whole gas price becomes the base fee, slow and normal tips are zero, and fast adds a
        // quarter, e.g. 100_000_000 wei gives a fast tip of 25_000_000.
        return FeeHistoryResult(gasPrice, BigInteger.ZERO, BigInteger.ZERO, fastTip)
    }

    private fun ensureDistinctTips(
        slow: BigInteger,
        normal: BigInteger,
        fast: BigInteger,
        isLayer2: Boolean,
    ): Triple<BigInteger, BigInteger, BigInteger> {
        // Layer 2 only keeps the tips non-decreasing and non-negative, so equal values stay equal.
        if (isLayer2) {
            val s = slow.max(BigInteger.ZERO)
            val n = normal.max(s)
            val f = fast.max(n)
            return Triple(s, n, f)
        }
        // Layer 1 forces at least 1 gwei between steps, e.g. inputs of 1, 1 and 1 gwei become 1, 2
        // and 3 gwei.
        val s = slow.max(ONE_GWEI)
        val n = normal.max(s + ONE_GWEI)
        val f = fast.max(n + ONE_GWEI)
        return Triple(s, n, f)
    }

    // Prefers the latest block's positive tip, otherwise the median over all blocks.
    private fun parseRewardTip(rewards: JSONArray?, percentileIdx: Int): BigInteger {
        if (rewards == null || rewards.length() == 0) return BigInteger.ZERO
        parseTipFromEntry(rewards.opt(rewards.length() - 1), percentileIdx)
            ?.takeIf { it > BigInteger.ZERO }
            ?.let { return it }
        val values = (0 until rewards.length()).mapNotNull { i ->
            parseTipFromEntry(rewards.opt(i), percentileIdx)
        }.sorted()
        // Zero entries still take part here. The upper middle is chosen, e.g. sorted 1, 2, 3, 4
        // picks index 2, value 3.
        return if (values.isEmpty()) BigInteger.ZERO else values[values.size / 2]
    }

    private fun parseTipFromEntry(entry: Any?, percentileIdx: Int): BigInteger? {
        if (entry is JSONArray) {
            val hex = entry.optString(percentileIdx, "")
            if (hex.isNotBlank()) return hexToBigInteger(hex)
        } else if (entry is String && percentileIdx == 0) {
            return hexToBigInteger(entry)
        }
        return null
    }

    suspend fun getGasPrice(rpcUrl: String): BigInteger = withContext(Dispatchers.IO) {
        val json = call(rpcUrl, "eth_gasPrice", JSONArray())
        hexToBigInteger(json.optString("result", "0x0"))
    }

    suspend fun getTransactionCount(rpcUrl: String, address: String): Long = withContext(Dispatchers.IO) {
        // Counting with pending includes transactions the node holds but has not mined, so the
        // result can serve as the next nonce.
        val json = call(rpcUrl, "eth_getTransactionCount", JSONArray().put(address).put("pending"))
        hexToBigInteger(json.optString("result", "0x0")).toLong()
    }

    suspend fun sendRawTransaction(rpcUrl: String, signedTxHex: String): String = withContext(Dispatchers.IO) {
        val json = call(rpcUrl, "eth_sendRawTransaction", JSONArray().put(signedTxHex))
        // RPC errors were already thrown by call; a reply without result makes getString throw
        // JSONException.
        json.getString("result")
    }

    data class TxReceipt(
        val gasUsed: BigInteger,
        val effectiveGasPrice: BigInteger,
        val status: String,
    )

    suspend fun getTransactionReceipt(rpcUrl: String, txHash: String): TxReceipt? = withContext(Dispatchers.IO) {
        val json = call(rpcUrl, "eth_getTransactionReceipt", JSONArray().put(txHash))
        /**
         * A null result means the node has no receipt yet, typically because the transaction is
         * not mined.
         */
        val receipt = json.optJSONObject("result") ?: return@withContext null
        TxReceipt(
            hexToBigInteger(receipt.optString("gasUsed", "0x0")),
            hexToBigInteger(receipt.optString("effectiveGasPrice", "0x0")),
            receipt.optString("status", ""),
        )
    }

    suspend fun getTransactionGasPrice(rpcUrl: String, txHash: String): BigInteger = withContext(Dispatchers.IO) {
        val json = call(rpcUrl, "eth_getTransactionByHash", JSONArray().put(txHash))
        // An unknown hash yields zero rather than an error.
        val tx = json.optJSONObject("result") ?: return@withContext BigInteger.ZERO
        hexToBigInteger(tx.optString("gasPrice", "0x0"))
    }

    suspend fun waitForTransactionReceipt(
        rpcUrl: String,
        txHash: String,
        timeoutMs: Long = 90_000L,
        pollIntervalMs: Long = 2_000L,
    ): TxReceipt? {
        val deadline = System.currentTimeMillis() + timeoutMs
        // The deadline is checked before each poll, so with the defaults there are at most about
        // 45 polls. A poll that starts just before the deadline can finish after it, and errors
        // from getTransactionReceipt end the wait.
        while (System.currentTimeMillis() < deadline) {
            val receipt = getTransactionReceipt(rpcUrl, txHash)
            if (receipt != null) return receipt
            delay(pollIntervalMs)
        }
        return null
    }

    suspend fun getChainId(rpcUrl: String): Long = withContext(Dispatchers.IO) {
        val json = call(rpcUrl, "eth_chainId", JSONArray())
        hexToBigInteger(json.optString("result", "0x0")).toLong()
    }

    private fun call(rpcUrl: String, method: String, params: JSONArray): JSONObject {
        val body = JSONObject().apply {
            put("jsonrpc", "2.0")
            put("method", method)
            put("params", params)
            // A fixed id is enough because each HTTP request carries exactly one call.
            put("id", 1)
        }.toString()
        val request = Request.Builder()
            .url(endpoint(rpcUrl))
            .post(body.toRequestBody(JSON_TYPE))
            .build()
        // execute blocks the thread, which is why every public caller wraps it in
        // withContext(Dispatchers.IO).
        client.newCall(request).execute().use { response ->
            val raw = response.body?.string() ?: throw RpcException("RPC empty response")
            if (!response.isSuccessful) {
                throw RpcException("RPC HTTP ${response.code}: ${raw.take(120).trim()}")
            }
            val trimmed = raw.trim()
            if (!trimmed.startsWith("{")) {
                // Non-JSON body, e.g. a plain-text error from the node
                throw RpcException(trimmed.take(120).ifEmpty { "invalid RPC response" })
            }
            val json = try {
                JSONObject(trimmed)
            } catch (e: JSONException) {
                throw RpcException("invalid RPC JSON: ${trimmed.take(120)}", e)
            }
            // A 200 reply can still carry a JSON-RPC error object, which is raised here.
            rpcErrorMessage(json)?.let { throw RpcException(it) }
            return json
        }
    }

    /** A built-in network's public node gives way to the configured EVM node, when one is set. */
    private fun endpoint(rpcUrl: String): String {
        val node = WKApiConfig.evmNodeUrl
        if (node.isNullOrEmpty()) return rpcUrl
        val builtin = EVMNetworkConfig.getBuiltinNetworks().firstOrNull { it.rpcUrl == rpcUrl } ?: return rpcUrl
        // The node value is concatenated directly, so it must end with a slash, e.g. chain id 1
        // gives the node value followed by rpc/1. URLs not in the built-in list pass through
        // unchanged.
        return "${node}rpc/${builtin.chainId}"
    }

    private fun rpcErrorMessage(json: JSONObject): String? {
        val err = json.opt("error") ?: return null
        // A blank message gives null, so call does not throw and the caller reads a missing result
        // through its own default.
        return when (err) {
            is JSONObject -> err.optString("message").takeIf { it.isNotBlank() }
            is String -> err.takeIf { it.isNotBlank() }
            else -> null
        }
    }

    fun hexToBigInteger(hex: String): BigInteger {
        // Example: 0x1a gives 26, and a bare 0x gives zero. Non-hex characters make the BigInteger
        // constructor throw NumberFormatException.
        val clean = if (hex.startsWith("0x") || hex.startsWith("0X")) hex.substring(2) else hex
        if (clean.isEmpty()) return BigInteger.ZERO
        return BigInteger(clean, 16)
    }
}
