/*
 * Forwards wallet requests for the overview, token list, crypto sends, asset logs and points to
 * RetrofitClient.walletApi. This is a different property from the api that BlindBoxRepository
 * uses. Every method is a suspend pass-through except getRefer, which first wraps its argument in
 * a fastjson JSONObject. Failures reach the caller as exceptions.
 */
package com.chat.uikit.wallet.repository

import com.alibaba.fastjson.JSONObject
import com.chat.uikit.enity.PointsActivity
import com.chat.uikit.enity.SendCryptoRequest
import com.chat.uikit.enity.SendCryptoResponse
import com.chat.uikit.enity.TransactionHistory
import com.chat.uikit.enity.WalletOverview
import com.chat.uikit.enity.WalletToken
import com.chat.uikit.utils.RetrofitClient

/**
 * 钱包相关API Repository
 */

class WalletRepository {
    private val api = RetrofitClient.walletApi

    /**
     * 获取钱包概览
     */
    suspend fun getWalletOverview(): WalletOverview {
        return api.getWalletOverview()
    }

    /**
     * 获取钱包代币列表
     * 获取当前用户钱包中的所有代币
     */
    suspend fun getWalletTokens(): List<WalletToken> {
        return api.getWalletTokens()
    }

    /**
     * 发送加密货币
     */
    suspend fun sendCrypto(request: SendCryptoRequest): SendCryptoResponse {
        return api.sendCrypto(request)
    }

    /**
     * 资产交易流水
     */
    suspend fun getAssetLogs(pageIndex: Int = 1, pageSize: Int = 20): TransactionHistory {
        // Passed positionally, so the order here must match the api method: page index first, then
        // page size.
        return api.getAssetLogs(pageIndex, pageSize)
    }
    /**
     * 获取积分信息
     * */
    suspend fun getPoints(): PointsActivity {
        return api.getPoints()
    }
    /**
     * 按推荐人公钥获取积分信息
     * */
    suspend fun getRefer(pubKey: String): PointsActivity {
        // The body holds a single key, referrer_public_key, and pubKey is sent unchanged even when
        // it is empty.
        val params=JSONObject()
        params.put("referrer_public_key",pubKey)
        return api.getRefer(params)
    }

}
