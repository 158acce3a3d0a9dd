/*
 * Wraps the shared Retrofit api in suspend functions for blind boxes, fragments, upgrades,
 * composing, gifting and the fragment trading market. Most methods either return the api result
 * unchanged or first pack their parameters into a request object. Errors reach the caller as
 * thrown exceptions, except in delistFragment, which turns them into false. The api reference is
 * the only state the class holds.
 */
package com.chat.uikit.wallet.repository

import com.chat.base.base.WKBaseModel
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
import com.chat.uikit.utils.RetrofitClient
import kotlin.coroutines.cancellation.CancellationException

/**
 * 盲盒相关API Repository
 */
class BlindBoxRepository : WKBaseModel() {
    /**
     * Read from RetrofitClient once, when the repository is constructed; every method below calls
     * through this reference.
     */
    private val api = RetrofitClient.api

    /**
     * 获取用户创建的盲盒列表
     */
    suspend fun getBlindBoxListCreatedByUser(): List<BlindBoxCreatedBySelf> {
        return api.getBlindBoxListCreatedByUser()
    }

    /**
     * 获取当前用户盲盒的库存
     * 获取当前用户盲盒的库存列表
     */
    suspend fun getUserBlindBoxStock(): List<BlindBoxBean> {
        return api.getUserBlindBoxStock()
    }
    /* 商品市场 */
    suspend fun getBlindBoxMarketList( page: Int = 1, size: Int = 20): List<BlindBoxMarketItem> {
        // Paging starts at 1 by default.
        return api.getBlindBoxMarketList(page = page, size = size)
    }
    suspend fun getBlindBoxTokens(): List<BlindBoxToken> {
        return api.getBlindBoxTokens()
    }
    suspend fun getBlindBoxDetail(boxId: Int): BlindBoxDetailResponse {
        return api.getBlindBoxDetail(boxId = boxId)
    }
    /* 获取盲盒购买信息 */
    suspend fun getBlindBoxBuyInfo(boxId: Int): BlindBoxBuyInfo {
        return api.getBlindBoxBuyInfo(boxId = boxId)
    }
/* 提交订单 */
    suspend fun submitBlindBoxOrder(boxId: Int, quantity: Int, tokenSymbol: String): BlindBoxOrderResponse {
        // The request is built positionally, so the argument order must track
        // BlindBoxOrderRequest's constructor. Quantity and tokenSymbol are not checked here.
        return api.submitBlindBoxOrder(BlindBoxOrderRequest(boxId, quantity, tokenSymbol))
    }
    /* 打开盲盒 */
    suspend fun openBlindBox(warehouseId: Int): BlindBoxResultBean {
        return api.openBlindBox(
            BlindBoxOpenRequest(warehouseId)
        )
    }

    // ===================== 订单支付 =====================

    /**
     * 支付盲盒订单
     */
    suspend fun payBlindBoxOrder(orderId: String, chatPwd: String): BlindBoxPayResponse {
        // The order id is passed separately to the api, while the chat password goes inside the
        // request body.
        return api.payBlindBoxOrder(orderId, BlindBoxPayRequest(chatPwd))
    }

    /**
     * 取消盲盒订单
     */
    suspend fun cancelBlindBoxOrder(orderId: String) {
        // Returns Unit, so the call's return value, if it has one, is dropped. A failure shows up
        // only as an exception.
        api.cancelBlindBoxOrder(orderId)
    }


    /**
     * 获取我的碎片
     */
    suspend fun getMyFragments(): List<MyFragmentItem> {
        return api.getMyFragments()
    }

    /** 上架出售碎片 */
    suspend fun sellFragments(
        userFragmentIds: List<Long>,
        price: Double,
        chatPwd: String,
        tokenSymbol: String = "USDT",
    ): FragmentSellResponse {
        // The request takes tokenSymbol before chatPwd, which is a different order from this
        // method's own parameters. Keep that order if either signature changes. tokenSymbol falls
        // back to "USDT" when the caller omits it.
        return api.sellFragments(FragmentSellRequest(userFragmentIds, price, tokenSymbol, chatPwd))
    }

    // ===================== 碎片市场 =====================

    /** 获取碎片分类列表 */
    suspend fun getFragmentCategories(): List<FragmentCategory> {
        return api.getFragmentCategories()
    }

    /** 获取热门碎片 */
    suspend fun getHotFragments(limit: Int = 10): List<HotFragment> {
        return api.getHotFragments(limit = limit)
    }

    /** 碎片市场浏览 */
    suspend fun getFragmentMarket(
        categoryId: Long? = null,
        rarity: String? = null,
        priceOrder: String? = null,
        pageIndex: Int = 1,
        pageSize: Int = 20,
    ): FragmentMarketResponse {
        // Null filters are forwarded as they are. The arguments are positional, so their order
        // must match the api method's parameters.
        return api.getFragmentMarket(
            categoryId,
            rarity,
            priceOrder,
            pageIndex,
            pageSize,
        )
    }

    /** 碎片详情 */
    suspend fun getFragmentDetail(fragmentId: Long): FragmentDetail {
        return api.getFragmentDetail(fragmentId = fragmentId)
    }

    // ===================== 碎片合成 =====================

    /** 获取合成配方列表 */
    suspend fun getUpgradeRecipes(): List<UpgradeRecipe> {
        return api.getUpgradeRecipes()
    }

    /** 合成历史 */
    suspend fun getUpgradeLogs(pageIndex: Int = 1, pageSize: Int = 20): UpgradeLogResponse {
        return api.getUpgradeLogs(pageIndex = pageIndex, pageSize = pageSize)
    }

    /** 晋升 */
    suspend fun upgradeFragment(recipeId: Long, qty: Int): UpgradeResponse {
        // Builds the same ComposeRequest(recipeId, qty) as composeFragment, but sends it to the
        // upgrade endpoint instead.
        return api.upgradeFragment(ComposeRequest(recipeId, qty))
    }

    // ===================== 碎片融合 =====================

    /** 获取融合概览 */
    suspend fun getComposeSummary(): ComposeSummary {
        return api.getComposeSummary()
    }

    /** 获取融合成品列表 */
    suspend fun getComposeList(): List<ComposeProduct> {
        return api.getComposeList()
    }

    /** 融合碎片 */
    suspend fun composeFragment(recipeId: Long, qty: Int): ComposeResponse {
        // Takes the same request type as upgradeFragment, so only the api method chosen here
        // separates composing from upgrading.
        return api.composeFragment(ComposeRequest(recipeId, qty))
    }

    /** 融合历史记录 */
    suspend fun getComposeHistory(pageIndex: Int = 1, pageSize: Int = 20): ComposeLogResponse {
        return api.getComposeHistory(pageIndex = pageIndex, pageSize = pageSize)
    }

    /** 赠送盲盒 */
    suspend fun sendBlindBox(
        receiverUid: String,
        boxId: Int,
        sendCount: Int,
        claimLimit: Int,
        expireHours: Int = 24,
    ): BlindBoxSendResponse {
        // The second argument is always 1, and expireHours defaults to 24. The request lists
        // sendCount before receiverUid, which differs from this method's parameter order, so it
        // must follow BlindBoxSendRequest's constructor.
        return api.sendBlindBox(BlindBoxSendRequest(
            sendCount,
            1,
            receiverUid,
            boxId,
            expireHours,
            claimLimit,
        ))
    }
    /** 查询领取状态 */
    suspend fun getClaimStatus(sendId: String): BlindBoxClaimStatusResponse {
        // sendId is a String here but an Int in receiveBlindBox, so a caller that holds one form
        // must convert it for the other call.
        return api.getClaimStatus(sendId)
    }
    /** 领取盲盒 */
    suspend fun receiveBlindBox(sendId: Int): BlindBoxReceiveResponse {
        return api.receiveBlindBox(BlindBoxReceiveRequest(sendId))
    }

    // ===================== 交易市场下架 =====================

    /** 下架我的交易 */
    suspend fun delistFragment(marketId: Long): Boolean {
        // Any exception other than cancellation, including a network failure, yields false, as does a response that is not
        // successful. Callers cannot tell a failed request from a rejected delist.
        return try {
            val response = api.delistFragment(marketId)
            response.isSuccessful
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops. Catching it in the
            // general handler below would hide cancellation as a plain false.
            throw e
        } catch (e: Exception) {
            false
        }
    }

    // ===================== 碎片交易市场 =====================

    /** 获取交易市场碎片详情 */
    suspend fun getFragmentMarketDetail(marketId: Long): FragmentBuyInfo {
        // Returns the listing that buyFragment buys by the same marketId.
        return api.getFragmentMarketDetail(marketId)
    }

    /** 购买碎片 */
    suspend fun buyFragment(marketId: Long, chatPwd: String): FragmentBuyResponse {
        // Like payBlindBoxOrder, the marketId goes separately to the api and the chat password
        // travels in the body.
        return api.buyFragment(marketId, FragmentBuyRequest(chatPwd))
    }

}
