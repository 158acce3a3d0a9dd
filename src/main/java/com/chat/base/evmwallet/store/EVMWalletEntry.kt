package com.chat.base.evmwallet.store

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 一个 EVM 钱包条目
 *
 * 存储于 SharedPreferences，不含私钥，私钥通过 [keychainKey] 索引。
 */
@Parcelize
data class EVMWalletEntry(
    val name: String,
    /** 公钥 hex */
    val pubkeyHex: String,
    /** EVM 主地址 */
    val evmAddress: String,
    /** 密钥存储键 */
    val keychainKey: String,
    /** 当前选中网络的 storageKey */
    val selectedNetwork: String,
    val createdAt: Long = System.currentTimeMillis(),
) : Parcelable {

    /**
     * 12+ chars become first 6 + "..." + last 4 (42 chars → 13); shorter strings are returned
     * unchanged.
     */
    fun shortAddress(): String =
        if (evmAddress.length < 12) evmAddress
        else "${evmAddress.take(6)}...${evmAddress.takeLast(4)}"
}
