/*
 * Declares the Retrofit endpoints for user points, referral, token balances, account overview,
 * paged asset logs and outgoing crypto transfers, with no shared state.
 */
package com.chat.uikit.user.service

import com.alibaba.fastjson.JSONObject
import com.chat.uikit.enity.PointsActivity
import com.chat.uikit.enity.SendCryptoRequest
import com.chat.uikit.enity.SendCryptoResponse
import com.chat.uikit.enity.TransactionHistory
import com.chat.uikit.enity.WalletOverview
import com.chat.uikit.enity.WalletToken
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface WalletService {

    /**
     * Returns the same PointsActivity type that getRefer returns.
     */
    @GET("user/points")
    suspend fun getPoints(): PointsActivity

    /**
     * The caller builds the body as a free-form JSONObject, so its keys are not checked by this
     * interface. The reply is parsed as the PointsActivity type that getPoints also returns.
     */
    @POST("user/referrer")
    suspend fun getRefer(@Body jsonObject: JSONObject): PointsActivity


    /**
     * 我的货币资产
     */
    @GET("walletc/tokens")
    suspend fun getWalletTokens(): List<WalletToken>


    /**
     * 货币账户总览
     */
    @GET("walletc/overview")
    suspend fun getWalletOverview(): WalletOverview

    /**
     * 用户流水
     */
    @GET("asset/logs")
    suspend fun getAssetLogs(
        @Query("page_index") page_index: Int = 1,
        @Query("page_size") page_size: Int = 20
    ): TransactionHistory


    /**
     * 用户发送加密货币
     */
    @POST("walletc/withdraw")
    suspend fun sendCrypto(@Body request: SendCryptoRequest): SendCryptoResponse



}
