/*
 * Persists each address's token list and USD total as fastjson text in a private SharedPreferences
 * file. Callers build a Snapshot, save it, and later read it through loadStale, to show it at
 * once, or through load, when an old snapshot must count as missing. The age that load checks
 * comes from the timestamp stored inside the snapshot itself.
 */
package com.chat.uikit.evmwallet.cache

import android.content.Context

import com.alibaba.fastjson.JSON
import com.chat.uikit.evmwallet.model.EVMToken

/**
 * 地址级 tokens 快照缓存（磁盘，SharedPreferences + fastjson 序列化）
 *
 * 按 {address}_{storageKey} 把 tokens 快照固化到磁盘：
 *  - loadStale 不校验 TTL，直接返回旧值
 *  - load 校验 TTL，过期返回 null
 *  - clear(address) 按前缀清理同地址所有 storageKey
 */
object EVMSnapshotCache {

    private const val PREFS_FILE = "wk_evm_snapshot_cache"
    /** TTL 仅用于 load 的过期判断，不影响 loadStale */
    private const val TTL_MS = 10 * 60 * 1000L

    /** {tokens, totalUsd, timestamp} 打包体 */
    data class Snapshot(
        val tokens: List<EVMToken>,
        val totalUsd: Double,
        val timestamp: Long = System.currentTimeMillis()
    )

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    /**
     * Lower-casing lets mixed-case and lower-case spellings of one address share an entry, while
     * storageKey is kept as given. For example, "0xAbC" with "main" gives "0xabc_main".
     */
    private fun cacheKey(address: String, storageKey: String) =
        "${address.lowercase()}_$storageKey"

    fun save(context: Context, address: String, storageKey: String, snapshot: Snapshot) {
        // The timestamp is serialized with the data, so load measures age from when the Snapshot
        // was built, not from when it was saved.
        val json = JSON.toJSONString(snapshot)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later loadStale sees the new value.
        prefs(context).edit().putString(cacheKey(address, storageKey), json).apply()
    }

    /** 不校验 TTL；缓存缺失或解析失败返回 null */
    fun loadStale(context: Context, address: String, storageKey: String): Snapshot? {
        val json = prefs(context).getString(cacheKey(address, storageKey), null) ?: return null
        // Any parse failure is returned as null, the same as a missing key, so callers cannot tell
        // the two apart.
        return try { JSON.parseObject(json, Snapshot::class.java) } catch (e: Exception) { null }
    }

    /** 校验 TTL；过期或缺失都返回 null */
    fun load(context: Context, address: String, storageKey: String): Snapshot? {
        val stale = loadStale(context, address, storageKey) ?: return null
        // For example, a snapshot with timestamp 1,000,000 read at 1,600,000 is exactly 600,000 ms
        // old and is still returned. One millisecond later, load returns null.
        return if (System.currentTimeMillis() - stale.timestamp > TTL_MS) null else stale
    }

    /** 清空指定地址的所有快照 */
    fun clear(context: Context, address: String) {
        val p = prefs(context)
        val target = address.lowercase()
        // Every key that starts with the lowercased address is removed, whatever storageKey
        // follows it.
        val toRemove = p.all.keys.filter { it.startsWith(target) }
        // All removals go into one editor and are applied together.
        p.edit().apply { toRemove.forEach { remove(it) } }.apply()
    }
}
