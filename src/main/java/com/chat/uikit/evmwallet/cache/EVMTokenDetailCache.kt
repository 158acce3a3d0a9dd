/*
 * Persists a token detail snapshot (balance, price and recent transactions) per address,
 * storageKey and token, as fastjson in its own SharedPreferences file. Callers derive tokenKey
 * with tokenKey(), save after a fetch, then read back with loadStale for immediate display or with
 * load when the data must be under ten minutes old.
 */
package com.chat.uikit.evmwallet.cache

import android.content.Context

import com.alibaba.fastjson.JSON
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.model.EVMTxRecord

/**
 * Token 详情页快照缓存（磁盘，SharedPreferences + fastjson 序列化）
 *
 * 把快照（balance / priceUsd / recentTxs）按 {address}_{storageKey}_{tokenKey} 固化到磁盘。
 */
object EVMTokenDetailCache {

    private const val PREFS_FILE = "wk_evm_token_detail_cache"
    /** TTL 仅用于 load 的过期判断，不影响 loadStale */
    private const val TTL_MS = 10 * 60 * 1000L

    /**
     * The timestamp defaults to construction time and is what load ages against. recentTxs
     * defaults to empty, so a snapshot can be built without transactions.
     */
    data class Snapshot(
        val balance: Double,
        val priceUsd: Double,
        val recentTxs: List<EVMTxRecord> = emptyList(),
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * 用 token 的合约地址 (lowercase) 作为 tokenKey，原生币用 "native"。
     */
    fun tokenKey(token: EVMToken): String =
        if (token.isNative) "native" else token.contractAddress.lowercase()

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    /**
     * Only the address is lowercased here. For example, "0xAB", "eth" and "native" give
     * "0xab_eth_native". A tokenKey not made by tokenKey() keeps its case.
     */
    private fun cacheKey(address: String, storageKey: String, tokenKey: String) =
        "${address.lowercase()}_${storageKey}_${tokenKey}"

    fun save(
        context: Context,
        address: String,
        storageKey: String,
        tokenKey: String,
        snapshot: Snapshot
    ) {
        val json = JSON.toJSONString(snapshot)
        // A later save with the same address, storageKey and tokenKey overwrites the earlier
        // entry. apply makes the value readable at once and writes it to disk in the background.
        prefs(context).edit().putString(cacheKey(address, storageKey, tokenKey), json).apply()
    }

    /** 不校验 TTL；缓存缺失或解析失败返回 null */
    fun loadStale(
        context: Context,
        address: String,
        storageKey: String,
        tokenKey: String
    ): Snapshot? {
        val json = prefs(context).getString(cacheKey(address, storageKey, tokenKey), null) ?: return null
        // Unreadable JSON is returned as null, exactly like a missing entry.
        return try { JSON.parseObject(json, Snapshot::class.java) } catch (e: Exception) { null }
    }

    /** 校验 TTL；过期或缺失返回 null */
    fun load(
        context: Context,
        address: String,
        storageKey: String,
        tokenKey: String
    ): Snapshot? {
        val stale = loadStale(context, address, storageKey, tokenKey) ?: return null
        // For example, a snapshot built 11 minutes ago is 660,000 ms old, which is over 600,000,
        // so load returns null while loadStale still returns it.
        return if (System.currentTimeMillis() - stale.timestamp > TTL_MS) null else stale
    }
}
