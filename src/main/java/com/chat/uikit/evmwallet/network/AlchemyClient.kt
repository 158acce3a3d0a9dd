package com.chat.uikit.evmwallet.network

import com.chat.base.config.WKApiConfig
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.model.EVMTxRecord
import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Client for Alchemy's JSON-RPC enhanced APIs (token balances, token metadata,
 * asset transfers) and its Prices API. Plain REST / JSON-RPC over OkHttp (no SDK).
 */
object AlchemyClient {

    // ── Configuration ─────────────────────────────────────────────────────────

    /** Alchemy API key — replace with your own key */
    private const val API_KEY = "YOUR_ALCHEMY_API_KEY"

    /**
     * Returns the Alchemy RPC URL for the given app network name, or null if
     * Alchemy does not support that network.
     */
    fun rpcUrlForNetwork(storageKey: String): String? {
        // Names must match exactly and case-sensitively. "BSC" and "zkSync" are accepted as
        // aliases.
        val subdomain = when (storageKey) {
            "Ethereum"  -> "eth-mainnet"
            "BNB Chain", "BSC" -> "bnb-mainnet"
            "Polygon"   -> "polygon-mainnet"
            "Arbitrum"  -> "arb-mainnet"
            "Optimism"  -> "opt-mainnet"
            "Base"      -> "base-mainnet"
            "Avalanche" -> "avax-mainnet"
            "zkSync Era", "zkSync" -> "zksync-mainnet"
            "Linea"     -> "linea-mainnet"
            else        -> return null   // not on Alchemy
        }
        val node = WKApiConfig.evmNodeUrl
        return if (node.isNullOrEmpty()) "https://$subdomain.g.alchemy.com/v2/$API_KEY"
        else "${node}alchemy/$subdomain/v2/$API_KEY"
    }

    /**
     * An empty string marks an unsupported network. supportsAlchemy and every request method test
     * for it before sending.
     */
    private fun alchemyRpcUrl(storageKey: String): String =
        rpcUrlForNetwork(storageKey) ?: ""

    private fun alchemyPricesUrl(): String =
        WKApiConfig.evmNodeUrl.ifEmpty { "https://api.g.alchemy.com/" } + "prices/v1/$API_KEY/tokens/by-symbol"

    /** Returns true if Alchemy supports the given app network name. */
    fun supportsAlchemy(storageKey: String) = alchemyRpcUrl(storageKey).isNotEmpty()

    // ── HTTP client ───────────────────────────────────────────────────────────

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

    // ── Types ─────────────────────────────────────────────────────────────────

    /**
     * Lightweight token metadata returned by Alchemy's
     * `alchemy_getTokenMetadata` endpoint.
     */
    data class TokenMetadata(
        val symbol: String,
        val name: String,
        val decimals: Int,
        val logo: String   // empty if Alchemy did not return one
    )

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Fetches ERC-20 token metadata (symbol + name + decimals + logo) for
     * [contract] on [storageKey]'s Alchemy endpoint via
     * `alchemy_getTokenMetadata`. Returns null if the request fails, the
     * response is malformed, Alchemy doesn't support the network or the
     * returned symbol is blank.
     */
    suspend fun getTokenMetadata(
        storageKey: String,
        contract: String
    ): TokenMetadata? = withContext(Dispatchers.IO) {
        val rpcUrl = alchemyRpcUrl(storageKey)
        if (rpcUrl.isEmpty()) return@withContext null

        val metaBody = JSONObject().apply {
            put("jsonrpc", "2.0")
            put("id", 1)
            put("method", "alchemy_getTokenMetadata")
            put("params", JSONArray().apply { put(contract) })
        }.toString().toRequestBody(JSON_TYPE)
        val metaResp = postOrNull(rpcUrl, metaBody) ?: return@withContext null
        val metaResult = metaResp.optJSONObject("result") ?: return@withContext null

        // Missing decimals default to 18. Negative values are clamped to 0 because BigDecimal.pow
        // throws on a negative exponent when the balance is later scaled.
        val decimals = metaResult.optInt("decimals", 18).coerceAtLeast(0)
        // A blank symbol makes the whole lookup return null, so the token is treated as unusable.
        val symbol = metaResult.optString("symbol").takeIf { it.isNotBlank() }
            ?: return@withContext null
        // Fall back to the symbol when the contract metadata has no name.
        val name = metaResult.optString("name")
            .takeIf { it.isNotBlank() }
            ?: symbol
        val logo = metaResult.optString("logo", "")

        TokenMetadata(symbol = symbol, name = name, decimals = decimals, logo = logo)
    }

    /** Fetches the non-zero ERC-20 balances of [address] together with their token metadata. */
    suspend fun getERC20Tokens(
        storageKey: String,
        address: String
    ): List<EVMToken> = withContext(Dispatchers.IO) {
        val rpcUrl = alchemyRpcUrl(storageKey)
        if (rpcUrl.isEmpty()) return@withContext emptyList()

        // Step 1 — list all ERC-20 balances (no decimals included)
        val balBody = JSONObject().apply {
            put("jsonrpc", "2.0"); put("id", 1)
            put("method", "alchemy_getTokenBalances")
            // The "erc20" argument limits the result to ERC-20 balances. Native balance is not
            // included.
            put("params", JSONArray().put(address).put("erc20"))
        }.toString().toRequestBody(JSON_TYPE)
        val balResp = postOrNull(rpcUrl, balBody) ?: return@withContext emptyList()
        val balances = balResp.optJSONObject("result")
            ?.optJSONArray("tokenBalances") ?: return@withContext emptyList()

        // Collect non-zero balances first (at most 20) so metadata is only fetched for those
        data class RawBalance(val contract: String, val raw: BigInteger)
        val nonZero = mutableListOf<RawBalance>()
        for (i in 0 until balances.length()) {
            val entry    = balances.optJSONObject(i) ?: continue
            val contract = entry.optString("contractAddress").takeIf { it.isNotBlank() } ?: continue
            val rawHex   = entry.optString("tokenBalance", "0x0")
            val raw      = EVMRpcClient.hexToBigInteger(rawHex)
            // Zero balances are skipped so no metadata request is spent on them.
            if (raw > BigInteger.ZERO) nonZero += RawBalance(contract, raw)
            // Scanning stops at the 20th non-zero balance in the order the API returned. Later
            // tokens are never priced or listed.
            if (nonZero.size >= 20) break
        }
        if (nonZero.isEmpty()) return@withContext emptyList()

        // Step 2 — for each non-zero balance in parallel: get metadata
        nonZero.map { entry ->
            async {
                // Each call issues its own request, so up to 20 metadata lookups run concurrently.
                // Tokens whose metadata fails or has a blank symbol are left out.
                val meta     = getTokenMetadata(storageKey, entry.contract) ?: return@async null
                // Dividing by a power of ten always terminates, so no rounding mode is needed. For
                // example, raw 1500000 with 6 decimals gives 1.5. Converting to Double can lose
                // precision on very large balances.
                val balValue = BigDecimal(entry.raw).divide(BigDecimal.TEN.pow(meta.decimals)).toDouble()
                // A tiny scaled value can become 0.0 as a Double, for example raw 1 with 400
                // decimals. Such tokens are dropped like zero balances.
                if (balValue <= 0.0) return@async null
                EVMToken(
                    symbol         = meta.symbol,
                    name           = meta.name,
                    network        = storageKey,
                    rpcUrl         = "",
                    iconUrl        = meta.logo,
                    contractAddress = entry.contract,
                    decimals       = meta.decimals,
                    balance        = balValue
                )
            }
        }.awaitAll().filterNotNull()
    }

    /**
     * Returns transaction records for [address], optionally paginated via [pageKey].
     * Unified method for both native and ERC-20 transfers.
     */
    suspend fun getAssetTransfers(
        storageKey: String,
        address: String,
        direction: TransferDirection,
        pageKey: String? = null
    ): Pair<List<EVMTxRecord>, String?> = withContext(Dispatchers.IO) {
        fetchAssetTransfers(storageKey, address, direction, pageKey)
    }

    /**
     * Fetches token prices by symbol via the Alchemy Prices API.
     *
     * Uses GET /prices/v1/:apiKey/tokens/by-symbol?symbols=ETH&symbols=USDT
     * Response: { "data": [{ "symbol": "ETH", "prices": [{"currency":"USD","value":"3120.00"}] }] }
     *
     * @param symbols  list of token symbols, e.g. listOf("ETH", "USDT", "BNB")
     * @return map of symbol → price; symbols without a positive price are omitted
     */
    suspend fun getTokenPrices(symbols: List<String>): Map<String, Double> =
        withContext(Dispatchers.IO) {
            if (symbols.isEmpty()) return@withContext emptyMap()
            // Builds a repeated query, for example ["ETH", "USDT"] becomes
            // ?symbols=ETH&symbols=USDT.
            val params = symbols.mapIndexed { i, s ->
                val enc = java.net.URLEncoder.encode(s, "UTF-8")
                if (i == 0) "?symbols=$enc" else "&symbols=$enc"
            }.joinToString("")
            val url = alchemyPricesUrl() + params
            val httpReq = Request.Builder()
                .url(url)
                .addHeader("accept", "application/json")
                .build()
            val response = runCatching {
                // The response is closed by use. A null body or any exception yields an empty map.
                // The HTTP status is not checked; an error body without "data" also ends as an
                // empty map.
                client.newCall(httpReq).execute().use { it.body?.string() }
            }.getOrNull() ?: return@withContext emptyMap()

            val root = runCatching { JSONObject(response) }.getOrNull()
                ?: return@withContext emptyMap()
            val data = root.optJSONArray("data") ?: return@withContext emptyMap()
            val result = mutableMapOf<String, Double>()
            for (i in 0 until data.length()) {
                val item = data.optJSONObject(i) ?: continue
                val sym  = item.optString("symbol")
                val prices = item.optJSONArray("prices") ?: continue
                // Take the first price entry
                val usdVal = prices.optJSONObject(0)?.optDouble("value", 0.0) ?: 0.0
                // Missing, zero or negative prices are omitted, so a symbol absent from the map
                // has no usable price.
                if (sym.isNotBlank() && usdVal > 0.0) result[sym] = usdVal
            }
            result
        }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private fun fetchAssetTransfers(
        storageKey: String,
        address: String,
        direction: TransferDirection,
        pageKey: String?
    ): Pair<List<EVMTxRecord>, String?> {
        val rpcUrl = alchemyRpcUrl(storageKey)
        // An empty URL means Alchemy doesn't support this network — fail loudly
        // rather than silently return an empty history.
        if (rpcUrl.isEmpty()) {
            throw IllegalStateException(
                "Alchemy not supported for network: $storageKey"
            )
        }

        val params = JSONObject().apply {
            when (direction) {
                TransferDirection.FROM -> put("fromAddress", address)
                TransferDirection.TO   -> put("toAddress",   address)
            }
            // Include both native (external) and ERC-20 transfers.
            put("category",        JSONArray().put("external").put("erc20"))
            // Metadata is required for blockTimestamp, which the parser reads below.
            put("withMetadata",     true)
            put("excludeZeroValue", true)
            put("maxCount",         "0x19")  // 25
            if (pageKey != null) put("pageKey", pageKey)
        }
        val body = JSONObject().apply {
            put("jsonrpc", "2.0"); put("id", 1)
            put("method", "alchemy_getAssetTransfers")
            put("params", JSONArray().put(params))
        }.toString().toRequestBody(JSON_TYPE)

        // Unlike the balance and metadata calls, a failed request throws here. Callers can then
        // tell a failure apart from an empty history.
        val resp       = postOrNull(rpcUrl, body)
            ?: throw IOException("Alchemy request failed")
        val result     = resp.optJSONObject("result")
        val transfers  = result?.optJSONArray("transfers")
            ?: return Pair(emptyList(), null)   // null = no more pages
        // optString returns "" when pageKey is absent. Mapping blank to null tells the caller this
        // was the last page.
        val nextPageKey = result.optString("pageKey").ifBlank { null }

        val list = mutableListOf<EVMTxRecord>()
        for (i in 0 until transfers.length()) {
            val t     = transfers.optJSONObject(i) ?: continue
            // Prefer metadata.blockTimestamp; fall back to a top-level blockTimestamp
            val rawTs = runCatching {
                // If metadata is absent, optString gives "" and the parse throws, so the top-level
                // field is used. If metadata exists without blockTimestamp, the result is "",
                // which parses to 0.
                JSONObject(t.optString("metadata")).optString("blockTimestamp")
            }.getOrNull() ?: t.optString("blockTimestamp", "")
            val hash = t.optString("hash", "")
            val from = t.optString("from", "")
            val to   = t.optString("to", "")
            val coin = t.optString("asset", "ETH")
            val amt  = t.optDouble("value", 0.0)
            val timeStamp = parseIso8601(rawTs)
            // The sent flag comes from the queried direction, not from comparing the record's
            // addresses with [address].
            val isSent = direction == TransferDirection.FROM
            val category = t.optString("category", "external")
            val blockNum = t.optString("blockNum", "")
            val contractAddr = t.optJSONObject("rawContract")?.optString("address", "") ?: ""

            list += EVMTxRecord(
                txHash          = hash,
                from            = from,
                to              = to,
                assetSymbol     = coin,
                value           = amt,
                gasFeeEth       = 0.0,
                timestamp       = timeStamp,
                isOut           = isSent,
                category        = category,
                blockNum        = blockNum,
                contractAddress = contractAddr
            )
        }
        return Pair(list, nextPageKey)
    }

    /**
     * Posts [body] to [url] and returns the parsed JSON, returning `null`
     * when the call fails for any reason (network, non-2xx, empty body,
     * non-JSON body).
     */
    private fun postOrNull(
        url: String,
        body: RequestBody
    ): JSONObject? {
        return runCatching { post(url, body) }.getOrNull()
    }

    private fun post(url: String, body: RequestBody): JSONObject {
        val req = Request.Builder().url(url).post(body).build()
        return client.newCall(req).execute().use { resp ->
            val text = resp.body?.string()
                ?: throw RuntimeException("empty response")
            // The body is read before the status check so the error message can include up to 120
            // characters of it.
            if (!resp.isSuccessful) {
                throw RuntimeException("Alchemy HTTP ${resp.code}: ${text.take(120).trim()}")
            }
            // Reject non-JSON bodies (e.g. gateway error pages) so callers
            // don't try to parse them.
            val trimmed = text.trim()
            // Only a JSON object is accepted. Arrays and HTML error pages are rejected here
            // instead of failing inside JSONObject.
            if (!trimmed.startsWith("{")) {
                throw RuntimeException(trimmed.take(120).ifEmpty { "invalid Alchemy response" })
            }
            JSONObject(trimmed)
        }
    }

    /**
     * Parses "2024-01-15T10:30:00.000Z" → Unix seconds.
     * Returns 0 on any parse failure.
     */
    private fun parseIso8601(s: String): Long {
        // This pattern needs milliseconds. Timestamps without them fail here and fall through to
        // the second pattern. Both treat Z as a literal and set UTC explicitly. Milliseconds are
        // divided by 1000, so 1500 ms becomes 1 s.
        return try {
            val fmt = java.text.SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US
            )
            fmt.timeZone = java.util.TimeZone.getTimeZone("UTC")
            (fmt.parse(s)?.time ?: 0L) / 1000L
        } catch (e: Exception) {
            // If both patterns fail, the result is 0 rather than an exception, so one bad
            // timestamp never drops the whole page.
            try {
                val fmt2 = java.text.SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US
                )
                fmt2.timeZone = java.util.TimeZone.getTimeZone("UTC")
                (fmt2.parse(s)?.time ?: 0L) / 1000L
            } catch (e2: Exception) { 0L }
        }
    }

    // ── Types ─────────────────────────────────────────────────────────────────

    /** Direction of native / ERC-20 transfer queries. */
    enum class TransferDirection {
        /** Transfers where [address] is the sender (spend direction). */
        FROM,
        /** Transfers where [address] is the recipient (receive direction). */
        TO
    }
}
