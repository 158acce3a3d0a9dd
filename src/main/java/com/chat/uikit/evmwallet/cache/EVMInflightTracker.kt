package com.chat.uikit.evmwallet.cache

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableDeferred

/**
 * 请求 in-flight 合并器（按 key 去重）
 *
 * 多处并发请求同一资源时，只有第 1 个调用方真正执行 fetcher；后面的 await 同一个 Deferred 复用其结果。
 */
object EVMInflightTracker {

    private val inflight = ConcurrentHashMap<String, CompletableDeferred<String?>>()

    /**
     * 并发安全：同一 key 同时被多个调用方调用时，只执行一次 fetcher，
     * 其他调用方 await 同一个 Deferred 共享结果。
     *
     * @param key 逻辑键
     * @param fetcher 真正拉取的 suspend 函数
     * @return 拉取结果（失败返回 null）
     */
    suspend fun getOrFetch(key: String, fetcher: suspend () -> String?): String? {
        val existing = inflight[key]
        if (existing != null) return existing.await()

        val deferred = CompletableDeferred<String?>()
        // putIfAbsent closes the race after the lookup above; a caller that loses awaits the
        // winner's Deferred instead of fetching.
        val prev = inflight.putIfAbsent(key, deferred)
        if (prev != null) return prev.await()

        return try {
            val result = fetcher()
            deferred.complete(result)
            result
        } catch (e: Exception) {
            deferred.complete(null)
            null
        } finally {
            // Removed once settled, so results are not kept here; the next call for this key
            // fetches again.
            inflight.remove(key)
        }
    }

    /** 清空 */
    fun clear() {
        inflight.clear()
    }
}
