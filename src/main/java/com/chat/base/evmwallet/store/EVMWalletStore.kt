/*
 * Holds the wallet list and active index in memory behind one lock and mirrors them into a private
 * SharedPreferences file as a JSON array plus an int. init loads from disk once; each mutator
 * changes memory under the lock, then calls save outside it, which snapshots both values and
 * writes asynchronously. reload replaces memory from disk and falls back to an empty list when the
 * JSON is missing or unparseable. Every write path clamps the active index to the list, so an
 * empty list gives index 0 and a null activeWallet.
 */
package com.chat.base.evmwallet.store

import android.content.Context
import android.content.SharedPreferences
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference

/**
 * EVM 钱包目录
 *
 * 存储钱包元信息（地址、名称、选中网络），不含私钥。
 * 持久化到 SharedPreferences（明文，不含私钥）。
 */
object EVMWalletStore {

    private const val PREFS_FILE = "wk_evm_wallet_store"
    private const val KEY_WALLETS = "wk.nostr.wallets.store"
    private const val KEY_ACTIVE = "wk.nostr.wallets.activeIndex"
    private const val KEY_MIGRATED = "wk.evm.migrated.v1"

    private val lock = Any()

    /**
     * Mutated only while holding lock; reload swaps in a whole new list.
     */
    @Volatile private var _wallets: MutableList<EVMWalletEntry> = mutableListOf()
    @Volatile private var _activeIndex: Int = 0
    @Volatile private var initialized = false

    // ────── 初始化 ──────

    fun init(context: Context) {
        // Unlocked fast path; the check inside the lock makes reload run only once.
        if (initialized) return
        synchronized(lock) {
            if (initialized) return
            reload(context)
            initialized = true
        }
    }

    // ────── 读写 ──────

    val wallets: List<EVMWalletEntry>
        get() = synchronized(lock) { _wallets.toList() }

    /**
     * Null when the list is empty.
     */
    val activeWallet: EVMWalletEntry?
        get() = synchronized(lock) { _wallets.getOrNull(_activeIndex) }

    /**
     * The setter clamps but does not save; setActiveIndex clamps and saves. With 3 wallets, 7
     * becomes 2 and -1 becomes 0.
     */
    var activeIndex: Int
        get() = synchronized(lock) { _activeIndex }
        set(value) { synchronized(lock) { _activeIndex = value.coerceIn(0, maxOf(0, _wallets.size - 1)) } }

    fun setActiveIndex(context: Context, index: Int) {
        synchronized(lock) { _activeIndex = index.coerceIn(0, maxOf(0, _wallets.size - 1)) }
        save(context)
    }

    /**
     * The new entry is appended and made active; createdAt defaults to the current time.
     */
    fun addWallet(context: Context, name: String, pubkeyHex: String, evmAddress: String, keychainKey: String, selectedNetwork: String): EVMWalletEntry {
        val entry = EVMWalletEntry(name, pubkeyHex, evmAddress, keychainKey, selectedNetwork)
        synchronized(lock) {
            _wallets.add(entry)
            _activeIndex = _wallets.size - 1
        }
        save(context)
        return entry
    }

    fun removeWallet(context: Context, index: Int) {
        synchronized(lock) {
            // An out-of-range index is ignored and nothing is saved.
            if (index !in _wallets.indices) return
            _wallets.removeAt(index)
            // The index is not shifted, only clamped: for [A,B,C] with B active, removing A leaves
            // index 1, which is now C; with C active, index 2 clamps to 1, still C.
            _activeIndex = _activeIndex.coerceIn(0, maxOf(0, _wallets.size - 1))
        }
        save(context)
    }

    fun updateWalletName(context: Context, index: Int, newName: String) {
        synchronized(lock) {
            val entry = _wallets.getOrNull(index) ?: return
            // copy keeps every other field, including createdAt.
            _wallets[index] = entry.copy(name = newName)
        }
        save(context)
    }

    fun updateSelectedNetwork(context: Context, index: Int, storageKey: String) {
        synchronized(lock) {
            val entry = _wallets.getOrNull(index) ?: return
            _wallets[index] = entry.copy(selectedNetwork = storageKey)
        }
        save(context)
    }

    // ────── 持久化 ──────

    fun save(context: Context) {
        // The snapshot is taken under the lock so JSON serialization runs outside it.
        val (ws, ai) = synchronized(lock) { Pair(_wallets.toList(), _activeIndex) }
        prefs(context).edit()
            .putString(KEY_WALLETS, JSON.toJSONString(ws))
            .putInt(KEY_ACTIVE, ai)
            .apply()
    }

    fun reload(context: Context) {
        val prefs = prefs(context)
        val json = prefs.getString(KEY_WALLETS, null)
        val ws: MutableList<EVMWalletEntry> = if (json.isNullOrBlank()) mutableListOf()
        else try {
            // TypeReference keeps the element type for parsing; on failure the list is empty in
            // memory, while the stored string stays until the next save.
            JSON.parseObject(json, object : TypeReference<MutableList<EVMWalletEntry>>() {}) ?: mutableListOf()
        } catch (_: Exception) { mutableListOf() }
        // The stored index is clamped to the loaded list's size.
        val ai = prefs.getInt(KEY_ACTIVE, 0)
        synchronized(lock) {
            _wallets = ws
            _activeIndex = ai.coerceIn(0, maxOf(0, ws.size - 1))
        }
    }

    /** 生成基于当前时间戳的 keychain key */
    fun nextKeychainKey(): String {
        // The key embeds the current epoch milliseconds.
        return "wk.evm.keypair.${System.currentTimeMillis()}"
    }

    fun nextWalletName(context: Context): String {
        val count = wallets.size
        // No wallets gives the first name; with 2 wallets the result is "钱包3", numbered count + 1.
        return if (count == 0) "主钱包" else "钱包${count + 1}"
    }

    // ────── 内部 ──────

    private fun prefs(context: Context): SharedPreferences {
        // Uses applicationContext; the platform caches prefs by file name, so repeated calls
        // return the same instance.
        return context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
    }
}
