/*
 * Reads a wallet's private key only when asked and publishes it to the UI through a StateFlow of
 * UiState. revealKey looks up the wallet by index in EVMWalletStore, then loads its key pair
 * inside viewModelScope. It replaces the whole state with either the 0x-prefixed hex or an error
 * message. clear puts back the default state with an empty key.
 */
package com.chat.uikit.evmwallet.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.chat.base.evmwallet.crypto.EVMKeyHelper
import com.chat.base.evmwallet.store.EVMWalletStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 钱包私钥导出 ViewModel。
 *
 * 职责：通过 EVMKeyHelper 读取钱包私钥并暴露给 UI。
 *
 * 安全策略：
 *   - 私钥只在调用 [revealKey] 后才读取，不会在 init 时自动加载
 *   - 读取结果存入 [UiState]
 *   - [clear] 将状态重置，清除内存中的私钥明文
 *
 * UiState：
 *   - privateKeyHex: 已读出的私钥（含 0x 前缀）；未读时为空字符串
 *   - isRevealed:    是否已完成读取
 *   - errorMsg:      读取失败时的错误提示
 */
class EVMExportKeyViewModel(app: Application) : AndroidViewModel(app) {

    data class UiState(
        val privateKeyHex: String = "",
        val isRevealed: Boolean = false,
        val errorMsg: String? = null
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    fun revealKey(walletIndex: Int) {
        /**
         * An index outside the wallet list returns at once without changing the state, so no error
         * message reaches the UI in that case.
         */
        val wallet = EVMWalletStore.wallets.getOrNull(walletIndex) ?: return
        val ctx = getApplication<Application>()
        viewModelScope.launch {
            val result = EVMKeyHelper.loadKeyPair(ctx, wallet.keychainKey)
            if (result != null) {
                // A returned map without a "privateKeyHex" entry still counts as success, and the
                // shown key becomes just "0x".
                val hex = result["privateKeyHex"] ?: ""
                // Each outcome builds a fresh UiState, so a success drops any earlier errorMsg and
                // a failure drops any key read before.
                _uiState.value = UiState(privateKeyHex = "0x$hex", isRevealed = true)
            } else {
                _uiState.value = UiState(errorMsg = "无法读取私钥，请重试")
            }
        }
    }

    fun clear() {
        _uiState.value = UiState()
    }
}
