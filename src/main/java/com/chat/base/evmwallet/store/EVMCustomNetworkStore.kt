/*
 * Keeps user-added EVM networks in one in-memory list. The list is loaded once from
 * SharedPreferences as a fastjson array and written back after every add or remove. One lock
 * guards the list. getAllNetworks and findNetworkByKey only show stored data after init has run,
 * while addNetwork and removeNetwork call init themselves.
 */
package com.chat.base.evmwallet.store

import android.content.Context
import android.content.SharedPreferences
import com.alibaba.fastjson.JSON

object EVMCustomNetworkStore {

    private const val PREFS_FILE = "wk_evm_custom_networks"
    private const val KEY_NETWORKS = "wk.evm.custom.networks"

    @Volatile private var initialized = false
    private val lock = Any()

    @Volatile private var _networks: MutableList<EVMCustomNetwork> = mutableListOf()

    /**
     * Double-checked: the unlocked read skips locking once loaded, and the locked re-check stops
     * two threads both reloading.
     */
    fun init(context: Context) {
        if (initialized) return
        synchronized(lock) {
            if (initialized) return
            reload(context)
            initialized = true
        }
    }

    fun getAllNetworks(): List<EVMCustomNetwork> = synchronized(lock) { _networks.toList() }

    fun addNetwork(context: Context, network: EVMCustomNetwork) {
        init(context)
        synchronized(lock) {
            // Entries are unique by storageKey, so an entry with the same key is replaced and the
            // new one goes to the end.
            _networks.removeAll { it.storageKey == network.storageKey }
            _networks.add(network)
        }
        save(context)
    }

    fun removeNetwork(context: Context, storageKey: String) {
        init(context)
        synchronized(lock) { _networks.removeAll { it.storageKey == storageKey } }
        save(context)
    }

    /**
     * Example: "  Base Test " becomes "custom:Base Test".
     */
    fun buildStorageKey(name: String): String = "custom:${name.trim()}"

    fun findNetworkByKey(key: String): EVMNetwork? =
        synchronized(lock) {
            _networks.firstOrNull { it.storageKey == key }?.toEVMNetwork()
        }

    private fun save(context: Context) {
        // Snapshot under the lock, so serialization and the write happen without holding it.
        val copy = synchronized(lock) { _networks.toList() }
        prefs(context).edit().putString(KEY_NETWORKS, JSON.toJSONString(copy)).apply()
    }

    private fun reload(context: Context) {
        val raw = prefs(context).getString(KEY_NETWORKS, null)
        // Missing, blank or unparsable JSON, or a null parse result, gives an empty list instead
        // of an error.
        val loaded = if (raw.isNullOrBlank()) mutableListOf()
        else try {
            JSON.parseObject(raw, EVMCustomNetworkListType())?.toMutableList() ?: mutableListOf()
        } catch (_: Exception) { mutableListOf() }
        synchronized(lock) { _networks = loaded }
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
}

/** 将自定义网络转为标准 EVMNetwork */
fun EVMCustomNetwork.toEVMNetwork(): EVMNetwork {
    // Trailing slash dropped so exactly one slash precedes "tx/"; a blank URL yields an empty
    // explorerBaseUrl.
    val url = explorerUrl.trim().removeSuffix("/")
    // The icon is the small image of the asset platform with this chainId, or empty if there is
    // none.
    return EVMNetwork(
        displayName = name,
        storageKey = storageKey,
        subtitle = "",
        symbol = symbol,
        rpcUrl = rpcUrl,
        chainId = chainId,
        iconUrl = EVMAssetPlatformLoader.getByChainId(chainId)?.image?.small ?: "",
        explorerBaseUrl = if (url.isNotEmpty()) "$url/tx/" else "",
        isEIP1559 = false,
        isLayer2 = false
    )
}
