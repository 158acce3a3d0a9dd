package com.chat.uikit.evmwallet.cache

import android.util.LruCache

/**
 * 代币图标内存 LRU Cache（android.util.LruCache，按条目数逐出）
 *
 * 缓存的是图标 URL 字符串（不是 Drawable）。
 *
 * 可配合 [EVMInflightTracker] 合并同一图标的并发请求。
 */
object EVMIconMemoryCache {

    private const val MAX_SIZE = 512

    /** 逻辑键 (e.g. "btc" / "usdt" / "native:eth" / 合约地址) → icon URL */
    private val cache = object : LruCache<String, String>(MAX_SIZE) {
        // Every entry counts as 1, so MAX_SIZE caps the cache at 512 URLs whatever the string
        // lengths.
        override fun sizeOf(key: String, value: String) = 1  // entry 计数，不按字节
    }

    /** 读 URL（null 表示未命中） */
    fun get(key: String): String? = cache.get(key)

    /** 写 URL（value 非 null） */
    fun put(key: String, url: String) {
        cache.put(key, url)
    }

    /** 移除指定 key 的缓存条目 */
    fun remove(key: String) {
        cache.remove(key)
    }

    /** 清空全部 */
    fun clear() {
        cache.evictAll()
    }
}
