/*
 * Keeps user-added tokens in one in-memory list, loaded once from SharedPreferences and saved as a
 * fastjson array after each add or remove. A token is identified by its contract address, network
 * and wallet address. Address comparisons ignore case. Network keys go through
 * EVMNetworkConfig.canonicalStorageKey and are compared with networkMatches. Reads (tokensFor,
 * hasToken) do not call init, so they see stored tokens only after init or a mutation has run.
 */
package com.chat.base.evmwallet.store

import android.content.Context
import android.content.SharedPreferences
import com.alibaba.fastjson.JSON

object EVMCustomTokenStore {

    private const val PREFS_FILE = "wk_evm_custom_tokens"
    private const val KEY_TOKENS = "wk.evm.custom.tokens"

    @Volatile private var initialized = false
    private val lock = Any()
    @Volatile private var _tokens: MutableList<EVMCustomToken> = mutableListOf()

    /**
     * The flag is checked twice, so once loaded no lock is taken, and concurrent first calls
     * reload only once.
     */
    fun init(context: Context) {
        if (initialized) return
        synchronized(lock) {
            if (initialized) return
            reload(context)
            initialized = true
        }
    }

    /**
     * Wallet addresses match regardless of case, so "0xAbC" and "0xabc" return the same tokens.
     */
    fun tokensFor(walletAddress: String, network: String): List<EVMCustomToken> =
        synchronized(lock) {
            val canonical = EVMNetworkConfig.canonicalStorageKey(network)
            _tokens.filter {
                it.walletAddress.equals(walletAddress, ignoreCase = true) &&
                    EVMNetworkConfig.networkMatches(it.network, canonical)
            }
        }

    fun addToken(context: Context, token: EVMCustomToken) {
        init(context)
        // Storing the canonical network key keeps the saved entries in one key form, whatever form
        // the caller passes.
        val normalized = token.copy(
            network = EVMNetworkConfig.canonicalStorageKey(token.network)
        )
        synchronized(lock) {
            // An existing entry with the same contract, network and wallet is dropped first, so
            // re-adding a token replaces it instead of duplicating it.
            _tokens.removeAll {
                it.contractAddress.equals(normalized.contractAddress, ignoreCase = true) &&
                    EVMNetworkConfig.networkMatches(it.network, normalized.network) &&
                    it.walletAddress.equals(normalized.walletAddress, ignoreCase = true)
            }
            _tokens.add(normalized)
        }
        save(context)
    }

    fun removeToken(context: Context, contractAddress: String, network: String, walletAddress: String) {
        init(context)
        // Canonicalized like in addToken, so a token can be removed with the same network string
        // that was used to add it.
        val canonical = EVMNetworkConfig.canonicalStorageKey(network)
        synchronized(lock) {
            _tokens.removeAll {
                it.contractAddress.equals(contractAddress, ignoreCase = true) &&
                    EVMNetworkConfig.networkMatches(it.network, canonical) &&
                    it.walletAddress.equals(walletAddress, ignoreCase = true)
            }
        }
        save(context)
    }

    fun hasToken(contractAddress: String, network: String, walletAddress: String): Boolean =
        synchronized(lock) {
            val canonical = EVMNetworkConfig.canonicalStorageKey(network)
            _tokens.any {
                it.contractAddress.equals(contractAddress, ignoreCase = true) &&
                    EVMNetworkConfig.networkMatches(it.network, canonical) &&
                    it.walletAddress.equals(walletAddress, ignoreCase = true)
            }
        }

    private fun save(context: Context) {
        // The copy is taken under the lock, so JSON encoding and the asynchronous apply() run
        // without holding it.
        val copy = synchronized(lock) { _tokens.toList() }
        prefs(context).edit().putString(KEY_TOKENS, JSON.toJSONString(copy)).apply()
    }

    private fun reload(context: Context) {
        val raw = prefs(context).getString(KEY_TOKENS, null)
        // Missing, blank or unparsable JSON, or a null parse result, leaves the store empty
        // instead of throwing.
        val loaded = if (raw.isNullOrBlank()) mutableListOf()
        else try {
            JSON.parseObject(raw, EVMCustomTokenListType())?.toMutableList() ?: mutableListOf()
        } catch (_: Exception) { mutableListOf() }
        synchronized(lock) { _tokens = loaded }
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
}
