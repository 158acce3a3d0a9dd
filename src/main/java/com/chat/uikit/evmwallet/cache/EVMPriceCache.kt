/*
 * Keeps token prices, keyed by upper-cased symbol, and formatted wallet value strings, keyed by
 * keychainKey, in two concurrent maps held only in process memory. updatePrices merges prices in
 * and stamps lastFetchTime, which needsRefresh checks against a ten-minute window. Wallet values
 * carry no timestamp.
 */
package com.chat.uikit.evmwallet.cache

import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

object EVMPriceCache {
    private val prices = ConcurrentHashMap<String, Double>()
    private val walletValues = ConcurrentHashMap<String, String>()   // keychainKey → formatted value string

    private const val TTL_MS = 10 * 60 * 1000L
    @Volatile
    private var lastFetchTime = 0L

    /**
     * This is true from the start because lastFetchTime is 0. Any updatePrices call resets the
     * clock, even one with an empty map.
     */
    fun needsRefresh(): Boolean = System.currentTimeMillis() - lastFetchTime > TTL_MS

    /**
     * The symbol is upper-cased to match updatePrices, so "eth" and "ETH" read the same entry. An
     * unknown symbol reads as 0.0.
     */
    fun getPrice(symbol: String): Double = prices[symbol.uppercase()] ?: 0.0

    fun updatePrices(map: Map<String, Double>) {
        map.forEach { (k, v) -> prices[k.uppercase()] = v }
        lastFetchTime = System.currentTimeMillis()
    }

    fun allPrices(): Map<String, Double> = HashMap(prices)

    // Wallet value cache
    fun getWalletValue(keychainKey: String): String = walletValues[keychainKey] ?: ""
    fun updateWalletValue(keychainKey: String, value: String) {
        walletValues[keychainKey] = value
    }

    fun clearWalletValue(keychainKey: String) {
        walletValues.remove(keychainKey)
    }
}
