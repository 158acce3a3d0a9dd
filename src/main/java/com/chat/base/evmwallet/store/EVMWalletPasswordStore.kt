/*
 * Keeps a salted SHA-256 hash of a six-digit numeric wallet password in an encrypted
 * SharedPreferences file, so the password itself is never written. The prefs instance is built
 * lazily once and shared by every call. setPassword writes a fresh salt and its hash together,
 * verifyPassword rehashes a candidate with the stored salt and compares hex strings, and
 * clearPassword removes both keys. buildPrefs is internal and takes a file name, so other code can
 * open its own file under the same master key.
 */
package com.chat.base.evmwallet.store

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * EVM Wallet 密码持久化（EncryptedSharedPreferences）
 *
 * 存储 6 位数字密码的盐值 + 哈希，防止明文比较。
 * 通过 Android Keystore + AES-256-GCM 加密保护存储数据。
 */
object EVMWalletPasswordStore {

    private const val PREFS_FILE = "wk_evm_keystore"
    private const val KEY_HASH = "wk.evm.wallet.password.hash"
    private const val KEY_SALT = "wk.evm.wallet.password.salt"

    @Volatile
    private var prefs: SharedPreferences? = null

    private fun getPrefs(context: Context): SharedPreferences {
        // Double-checked locking: the volatile field is read without the lock and checked again
        // inside it, so concurrent first callers build only one instance; applicationContext keeps
        // an Activity from being held.
        return prefs ?: synchronized(this) {
            prefs ?: buildPrefs(context.applicationContext).also { prefs = it }
        }
    }

    /** The encrypted prefs [file] under the app's AES-256 master key (the key helper's file too). */
    internal fun buildPrefs(context: Context, file: String = PREFS_FILE): SharedPreferences {
        // The master key lives in Android Keystore; keys in the file are encrypted
        // deterministically (AES256_SIV) so lookups work, and values use AES256_GCM.
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return EncryptedSharedPreferences.create(
            context,
            file,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /** 是否已设置密码 */
    fun isPasswordSet(context: Context): Boolean {
        // A missing or blank hash both count as no password.
        return getPrefs(context).getString(KEY_HASH, null)?.isNotBlank() == true
    }

    /** 验证密码格式（6 位数字） */
    fun isValidPasswordFormat(password: String): Boolean {
        // "012345" passes; "12345" (five characters) and "12a456" fail.
        return password.length == 6 && password.all { it.isDigit() }
    }

    /** 设置密码（生成盐值 → 计算哈希 → 持久化） */
    fun setPassword(context: Context, password: String): Boolean {
        // A malformed password returns false before storage is touched.
        if (!isValidPasswordFormat(password)) return false
        return try {
            val salt = generateSalt()
            val hash = hashPassword(password, salt)
            // Salt and hash go in one edit, so they are applied together; apply writes to disk
            // asynchronously. A new salt each time means the same password yields a different
            // stored hash.
            getPrefs(context).edit()
                .putString(KEY_SALT, salt)
                .putString(KEY_HASH, hash)
                .apply()
            true
        } catch (e: Exception) {
            // Any failure, such as an encryption error, is reported as false.
            e.printStackTrace()
            false
        }
    }

    /** 校验密码是否正确（用存储的盐值重新计算哈希比对） */
    fun verifyPassword(context: Context, password: String): Boolean {
        if (!isValidPasswordFormat(password)) return false
        val prefs = getPrefs(context)
        // With no hash or salt stored, every password fails.
        val storedHash = prefs.getString(KEY_HASH, null) ?: return false
        val salt = prefs.getString(KEY_SALT, null) ?: return false
        return storedHash == hashPassword(password, salt)
    }

    /** 清除密码 */
    fun clearPassword(context: Context) {
        getPrefs(context).edit()
            .remove(KEY_HASH)
            .remove(KEY_SALT)
            .apply()
    }

    // ────── 内部工具 ──────

    private fun generateSalt(): String {
        val bytes = ByteArray(16)
        // Sixteen random bytes become 32 lowercase hex characters.
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun hashPassword(password: String, salt: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        // The salt string comes before the password, and the 32-byte digest becomes 64 hex
        // characters.
        val digest = md.digest("$salt$password".toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
