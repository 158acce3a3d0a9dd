package com.chat.base.evmwallet.crypto

import android.content.Context
import android.content.SharedPreferences
import com.chat.base.evmwallet.store.EVMWalletPasswordStore
import com.chat.base.nostr.Utils
import org.spongycastle.jce.ECNamedCurveTable
import java.math.BigInteger
import java.security.SecureRandom

/**
 * EVM 私钥管理
 *
 * 私钥只存于 EncryptedSharedPreferences（与钱包目录分开），以 keychainKey 为键；
 * 返回的 Map 含 "privateKeyHex"（不带 0x）、"publicKeyHex"（未压缩公钥 x||y）、"evmAddress"。
 */
object EVMKeyHelper {

    private const val PREFS_FILE = "wk_evm_keys"

    private val spec by lazy { ECNamedCurveTable.getParameterSpec("secp256k1") }

    @Volatile
    private var prefs: SharedPreferences? = null

    private fun getPrefs(context: Context): SharedPreferences {
        return prefs ?: synchronized(this) {
            prefs ?: EVMWalletPasswordStore.buildPrefs(context.applicationContext, PREFS_FILE).also { prefs = it }
        }
    }

    /** 生成新的 secp256k1 私钥（不保存） */
    fun generateKeyPair(): Map<String, String> {
        val random = SecureRandom()
        var d: BigInteger
        do {
            d = BigInteger(256, random)
        } while (d.signum() == 0 || d >= spec.n)
        return keyPairOf(d)
    }

    fun savePrivateKey(context: Context, privateKeyHex: String, keychainKey: String) {
        getPrefs(context).edit().putString(keychainKey, privateKeyHex.removePrefix("0x").lowercase()).commit()
    }

    /** 导入 64 位 hex 私钥（0x 可选），无效时返回 null */
    fun importPrivateKeyHex(context: Context, input: String, keychainKey: String): Map<String, String>? {
        val hex = input.trim().removePrefix("0x").removePrefix("0X")
        if (hex.length != 64 || !hex.all { it.isDigit() || it.lowercaseChar() in 'a'..'f' }) return null
        val d = BigInteger(hex, 16)
        if (d.signum() == 0 || d >= spec.n) return null
        val keys = keyPairOf(d)
        savePrivateKey(context, keys["privateKeyHex"]!!, keychainKey)
        return keys
    }

    /** 导入 Nostr nsec1 私钥，无效时返回 null */
    fun importFromNsec(context: Context, nsec: String, keychainKey: String): Map<String, String>? {
        val privateKeyHex = try {
            Utils.fromNsec(nsec.trim()).privateKeyHex
        } catch (_: Exception) {
            return null
        }
        return importPrivateKeyHex(context, privateKeyHex, keychainKey)
    }

    fun loadKeyPair(context: Context, keychainKey: String): Map<String, String>? {
        val hex = getPrefs(context).getString(keychainKey, null) ?: return null
        return keyPairOf(BigInteger(hex, 16))
    }

    fun deleteKey(context: Context, keychainKey: String) {
        getPrefs(context).edit().remove(keychainKey).commit()
    }

    // 地址 = keccak256(未压缩公钥去掉 0x04 前缀) 的后 20 字节
    private fun keyPairOf(d: BigInteger): Map<String, String> {
        val point = spec.g.multiply(d).normalize()
        val pub = point.getEncoded(false).copyOfRange(1, 65)
        val address = Keccak256.hash(pub).copyOfRange(12, 32)
        return mapOf(
            "privateKeyHex" to d.toString(16).padStart(64, '0'),
            "publicKeyHex" to Utils.bytesToHex(pub),
            "evmAddress" to "0x" + Utils.bytesToHex(address),
        )
    }
}
