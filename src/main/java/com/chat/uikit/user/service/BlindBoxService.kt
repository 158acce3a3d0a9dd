/*
 * Declares the Retrofit endpoints for blind boxes and their fragments, with no state of its own.
 * Blind boxes are created and listed, read in detail, bought and opened. A purchase is submitted
 * as an order, then paid or cancelled by passing that order's string id in the path. Boxes can
 * also be given to another user, who receives them, and the sender checks progress by send id.
 * Fragments are held, composed into products, upgraded and traded on a market where listings are
 * created, bought by market id or delisted. ComposeRequest serves as the body for both composing
 * and upgrading, and the paged log and history calls share page_index and page_size parameters.
 */
package com.chat.uikit.user.service

import com.alibaba.fastjson.JSONObject
import com.chat.uikit.enity.BlindBoxBean
import com.chat.uikit.enity.BlindBoxBuyInfo
import com.chat.uikit.enity.BlindBoxClaimStatusResponse
import com.chat.uikit.enity.BlindBoxCreatedBySelf
import com.chat.uikit.enity.BlindBoxDetailResponse
import com.chat.uikit.enity.BlindBoxMarketItem
import com.chat.uikit.enity.BlindBoxOpenRequest
import com.chat.uikit.enity.BlindBoxOrderRequest
import com.chat.uikit.enity.BlindBoxOrderResponse
import com.chat.uikit.enity.BlindBoxPayRequest
import com.chat.uikit.enity.BlindBoxPayResponse
import com.chat.uikit.enity.BlindBoxReceiveRequest
import com.chat.uikit.enity.BlindBoxReceiveResponse
import com.chat.uikit.enity.BlindBoxResultBean
import com.chat.uikit.enity.BlindBoxSendRequest
import com.chat.uikit.enity.BlindBoxSendResponse
import com.chat.uikit.enity.BlindBoxToken
import com.chat.uikit.enity.ComposeLogResponse
import com.chat.uikit.enity.ComposeProduct
import com.chat.uikit.enity.ComposeRequest
import com.chat.uikit.enity.ComposeResponse
import com.chat.uikit.enity.ComposeSummary
import com.chat.uikit.enity.FragmentBuyInfo
import com.chat.uikit.enity.FragmentBuyRequest
import com.chat.uikit.enity.FragmentBuyResponse
import com.chat.uikit.enity.FragmentCategory
import com.chat.uikit.enity.FragmentDetail
import com.chat.uikit.enity.FragmentMarketResponse
import com.chat.uikit.enity.FragmentSellRequest
import com.chat.uikit.enity.FragmentSellResponse
import com.chat.uikit.enity.HotFragment
import com.chat.uikit.enity.MyFragmentItem
import com.chat.uikit.enity.UpgradeLogResponse
import com.chat.uikit.enity.UpgradeRecipe
import com.chat.uikit.enity.UpgradeResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method is a suspend function, so the request runs when it is called and the parsed body is
 * returned. A non-2xx status surfaces as an exception in every method except delistFragment, which
 * returns Response<Unit>, so its caller has to check whether the call succeeded. Kotlin defaults
 * fill in paging when arguments are left out: the warehouse uses status 0, the mall list page 1
 * and size 100, hot fragments limit 10, and the paged logs 1 and 20. For example,
 * getFragmentMarket() with no arguments sends only page_index=1&page_size=20, because null
 * categoryId, rarity and priceOrder are left out of the query.
 */
interface BlindBoxService {
    /**
     * 创建盲盒
     */
    @POST("blindbox/create")
    suspend fun userCreateBlindBox(@Body jsonObject: JSONObject): BlindBoxBean

    /**
     * 我的盲盒列表
     */
    @GET("blindbox/my")
    suspend fun getBlindBoxListCreatedByUser(): List<BlindBoxCreatedBySelf>

    /**
     * 盲盒详情
     * @param boxId 盲盒ID
     */
    @GET("blindbox/{id}")
    suspend fun getBlindBoxDetail(@Path("id") boxId: Int): BlindBoxDetailResponse

    /**
     * 获取盲盒购买信息
     * @param boxId 盲盒ID
     */
    @GET("blindbox/{id}/buy-info")
    suspend fun getBlindBoxBuyInfo(@Path("id") boxId: Int): BlindBoxBuyInfo

    /**
     * 盲盒订单创建
     */
    @POST("blindbox/order")
    suspend fun submitBlindBoxOrder(@Body request: BlindBoxOrderRequest): BlindBoxOrderResponse

    /**
     * 获取用户盲盒仓库
     */
    @GET("blindbox/warehouse")
    suspend fun getUserBlindBoxStock(@Query("status") status: Int = 0 ): List<BlindBoxBean>

    /**
     * 打开盲盒
     */
    @POST("blindbox/open")
    suspend fun openBlindBox(@Body request: BlindBoxOpenRequest): BlindBoxResultBean

    /**
     * 获取商城列表
     */
    @GET("blindbox/list")
    suspend fun getBlindBoxMarketList(@Query("page") page: Int = 1, @Query("size") size: Int = 100): List<BlindBoxMarketItem>

    /**
     * 赠送盲盒
     */
    @POST("blindbox/send")
    suspend fun sendBlindBox(@Body request: BlindBoxSendRequest): BlindBoxSendResponse

    /**
     * This is the receiving side of a gift made with sendBlindBox. It posts the request body to
     * blindbox/receive and returns the parsed BlindBoxReceiveResponse. The sender can then follow
     * the gift through getClaimStatus, which puts the send id into the path as a string.
     */
    @POST("blindbox/receive")
    suspend fun receiveBlindBox(@Body request: BlindBoxReceiveRequest): BlindBoxReceiveResponse

    /**
     * 获取赠送后领取状态
     */
    @GET("blindbox/send/{id}/claim-status")
    suspend fun getClaimStatus(@Path("id") sendId: String): BlindBoxClaimStatusResponse

    /**
     * 获取用户所有代币
     */
    @GET("blindbox/tokens")
    suspend fun getBlindBoxTokens(): List<BlindBoxToken>

    /**
     * 订单支付
     */
    @POST("blindbox/order/{id}/pay")
    suspend fun payBlindBoxOrder(@Path("id") orderId: String, @Body request: BlindBoxPayRequest) : BlindBoxPayResponse


    /**
     * 取消订单
     */
    @POST("blindbox/order/{id}/cancel")
    suspend fun cancelBlindBoxOrder(@Path("id") orderId: String): Any


    /**************碎片兑换**************/

    /**
     * 获取用户碎片
     */
    @GET("blindbox/my-fragments")
    suspend fun getMyFragments(): List<MyFragmentItem>

    /**
     * 查询热门碎片
     */
    @GET("fragment/hot")
    suspend fun getHotFragments(@Query("limit") limit: Int = 10): List<HotFragment>

    /**
     * 查询碎片分类
     */
    @GET("fragment/categories")
    suspend fun getFragmentCategories(): List<FragmentCategory>

    /**
     * 查询可合成商品
     */
    @GET("fragment/compose/list")
    suspend fun getComposeList(): List<ComposeProduct>

    /**
     * 兑换碎片
     */
    @POST("fragment/compose")
    suspend fun composeFragment(@Body request: ComposeRequest): ComposeResponse

    /**********升级碎片**********/
    /**
     * 获取用户升级配方
     */
    @GET("upgrade/recipes")
    suspend fun getUpgradeRecipes(): List<UpgradeRecipe>


    /**
     * 升级碎片
     */
    @POST("upgrade/do")
    suspend fun upgradeFragment(@Body request: ComposeRequest): UpgradeResponse

    /**
     * 查询升级记录
     */
    @GET("upgrade/logs")
    suspend fun getUpgradeLogs(
        @Query("page_index") pageIndex: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): UpgradeLogResponse


    /**********碎片市场**********/
    
    /**
     * 查询碎片市场
     */
    @GET("fragment/market")
    suspend fun getFragmentMarket(
        @Query("category_id") categoryId: Long? = null,
        @Query("rarity") rarity: String? = null,
        @Query("price_order") priceOrder: String? = null,
        @Query("page_index") pageIndex: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): FragmentMarketResponse

    /**
     * 查询碎片详情
     */
    @GET("fragment/{fid}/detail")
    suspend fun getFragmentDetail(@Path("fid") fragmentId: Long): FragmentDetail


    /**
     * 挂售碎片
     */
    @POST("fragment/market")
    suspend fun sellFragments(@Body request: FragmentSellRequest): FragmentSellResponse

    /**
     * 查询碎片市场卖家详情
     */
    @GET("fragment/market/{id}")
    suspend fun getFragmentMarketDetail(@Path("id") marketId: Long): FragmentBuyInfo



    /**
     * 购买碎片
     */
    @POST("fragment/market/{id}/buy")
    suspend fun buyFragment(@Path("id") marketId: Long, @Body request: FragmentBuyRequest): FragmentBuyResponse


    /**
     * 撤销挂售
     */
    @DELETE("fragment/market/{id}")
    suspend fun delistFragment(@Path("id") marketId: Long): Response<Unit>


    /**********碎片合成记录**********/

    /**
     * 查询兑换记录
     */
    @GET("fragment/compose/history")
    suspend fun getComposeHistory(
        @Query("page_index") pageIndex: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): ComposeLogResponse

    /**
     * 查询用户合成数据
     */
    @GET("fragment/compose/summary")
    suspend fun getComposeSummary(): ComposeSummary
}
