package com.chat.uikit.user.service

import com.chat.uikit.enity.GuaranteeCategory
import com.chat.uikit.enity.GuaranteeItem
import com.chat.uikit.enity.GuaranteeItemListResponse
import com.chat.uikit.enity.GuaranteeOrder
import com.chat.uikit.enity.GuaranteeOrderListResponse
import com.chat.uikit.enity.GuaranteeOrderReasonRequest
import com.chat.uikit.enity.GuaranteePlaceOrderRequest
import com.chat.uikit.enity.GuaranteePlaceOrderResponse
import com.chat.uikit.enity.GuaranteePublishRequest
import com.chat.uikit.enity.GuaranteePublishResponse
import com.chat.uikit.enity.GuaranteeUploadImageResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 担保交易服务接口
 */
interface GuaranteeService {
    
    /**
     * 获取分类列表
     */
    @GET("guarantee/categories")
    suspend fun getCategories(): List<GuaranteeCategory>
    
    /**
     * 商品列表
     */
    @GET("guarantee/items")
    suspend fun getItems(
        @Query("recommend") recommend: Int? = null,
        @Query("category_id") categoryId: Int? = null,
        @Query("keyword") keyword: String? = null,
        @Query("page_index") pageIndex: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): GuaranteeItemListResponse
    
    /**
     * 商品详情
     */
    @GET("guarantee/items/{item_no}")
    suspend fun getItemDetail(@Path("item_no") itemNo: String): GuaranteeItem
    
    /**
     * 商品上架（发布）
     */
    @POST("guarantee/items")
    suspend fun publishItem(@Body request: GuaranteePublishRequest): GuaranteePublishResponse
    
    /**
     * 商品更新
     */
    @PUT("guarantee/items/{item_no}")
    suspend fun updateItem(
        @Path("item_no") itemNo: String,
        @Body request: GuaranteePublishRequest
    ): GuaranteePublishResponse
    
    /**
     * 商品下架
     */
    @POST("guarantee/items/{item_no}/off")
    suspend fun offShelfItem(@Path("item_no") itemNo: String)
    
    /**
     * 商品再上架
     */
    @POST("guarantee/items/{item_no}/on")
    suspend fun onShelfItem(@Path("item_no") itemNo: String)
    
    /**
     * 我的商品
     */
    @GET("guarantee/my/items")
    suspend fun getMyItems(
        @Query("status") status: Int? = null,
        @Query("page_index") pageIndex: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): GuaranteeItemListResponse
    
    /**
     * 下单
     */
    @POST("guarantee/items/{item_no}/order")
    suspend fun placeOrder(
        @Path("item_no") itemNo: String,
        @Body request: GuaranteePlaceOrderRequest
    ): GuaranteePlaceOrderResponse
    
    /**
     * 我的购买订单
     */
    @GET("guarantee/my/buy_orders")
    suspend fun getBuyOrders(
        @Query("status") status: Int? = null,
        @Query("page_index") pageIndex: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): GuaranteeOrderListResponse
    
    /**
     * 我的出售订单
     */
    @GET("guarantee/my/sell_orders")
    suspend fun getSellOrders(
        @Query("status") status: Int? = null,
        @Query("page_index") pageIndex: Int = 1,
        @Query("page_size") pageSize: Int = 20
    ): GuaranteeOrderListResponse
    
    /**
     * 订单详情
     */
    @GET("guarantee/orders/{order_no}")
    suspend fun getOrderDetail(@Path("order_no") orderNo: String): GuaranteeOrder
    
    /**
     * 取消订单(买家)
     */
    @POST("guarantee/orders/{order_no}/cancel")
    suspend fun cancelOrder(
        @Path("order_no") orderNo: String,
        @Body request: GuaranteeOrderReasonRequest?
    )
    
    /**
     * 卖家确认出货
     */
    @POST("guarantee/orders/{order_no}/deliver")
    suspend fun deliverOrder(@Path("order_no") orderNo: String)
    
    /**
     * 买家确认收货
     */
    @POST("guarantee/orders/{order_no}/confirm")
    suspend fun confirmOrder(@Path("order_no") orderNo: String)
    
    /**
     * 申请售后(买家)
     */
    @POST("guarantee/orders/{order_no}/appeal")
    suspend fun appealOrder(
        @Path("order_no") orderNo: String,
        @Body request: GuaranteeOrderReasonRequest?
    )
    
    /**
     * 图片上传
     */
    @Multipart
    @POST("guarantee/upload/image")
    suspend fun uploadImage(@Part file: MultipartBody.Part): GuaranteeUploadImageResponse
}
