/*
 * Wraps the guarantee-trade HTTP service from RetrofitClient in suspend functions for categories,
 * item search and detail, publishing and shelf changes, and the buy and sell order flow. Most
 * methods pass their arguments straight to the matching GuaranteeService call. A few shape them
 * first: blank keywords are dropped, and order actions wrap the password, remark or reason in
 * request objects. Image uploads are built into a multipart part. The only state is the shared
 * service instance, and any exception thrown by a call reaches the caller unchanged.
 */
package com.chat.uikit.square.repository

import com.chat.uikit.enity.GuaranteeCategory
import com.chat.uikit.enity.GuaranteeItem
import com.chat.uikit.enity.GuaranteeItemListResponse
import com.chat.uikit.enity.GuaranteeOrderListResponse
import com.chat.uikit.enity.GuaranteeOrderReasonRequest
import com.chat.uikit.enity.GuaranteePlaceOrderRequest
import com.chat.uikit.enity.GuaranteePlaceOrderResponse
import com.chat.uikit.enity.GuaranteePublishRequest
import com.chat.uikit.enity.GuaranteePublishResponse
import com.chat.uikit.enity.GuaranteeUploadImageResponse
import com.chat.uikit.user.service.GuaranteeService
import com.chat.uikit.utils.RetrofitClient
import java.io.File
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class GuaranteeRepository {

    /**
     * Taken from RetrofitClient once per repository; every method below goes through it.
     */
    private val api: GuaranteeService = RetrofitClient.guaranteeApi

    suspend fun getCategories(): List<GuaranteeCategory> = api.getCategories()

    /**
     * Paging starts at page 1 with 20 rows by default, and null filters are sent as null. A blank
     * keyword such as "  " becomes null, so it searches the same as no keyword.
     */
    suspend fun getItems(
        recommend: Int? = null,
        categoryId: Int? = null,
        keyword: String? = null,
        pageIndex: Int = 1,
        pageSize: Int = 20
    ): GuaranteeItemListResponse = api.getItems(recommend, categoryId, keyword?.takeIf { it.isNotBlank() }, pageIndex, pageSize)

    suspend fun getItemDetail(itemNo: String): GuaranteeItem = api.getItemDetail(itemNo)

    suspend fun publishItem(request: GuaranteePublishRequest): GuaranteePublishResponse = api.publishItem(request)

    /**
     * The remark defaults to an empty string rather than null, so the request object always
     * carries one.
     */
    suspend fun placeOrder(itemNo: String, chatPwd: String, remark: String = ""): GuaranteePlaceOrderResponse =
        api.placeOrder(itemNo, GuaranteePlaceOrderRequest(chatPwd = chatPwd, remark = remark))

    suspend fun getMyItems(status: Int? = null, pageIndex: Int = 1, pageSize: Int = 20): GuaranteeItemListResponse =
        api.getMyItems(status, pageIndex, pageSize)

    suspend fun offShelfItem(itemNo: String) {
        api.offShelfItem(itemNo)
    }

    suspend fun onShelfItem(itemNo: String) {
        api.onShelfItem(itemNo)
    }

    suspend fun updateItem(itemNo: String, request: GuaranteePublishRequest): GuaranteePublishResponse =
        api.updateItem(itemNo, request)

    suspend fun getBuyOrders(status: Int? = null, pageIndex: Int = 1, pageSize: Int = 20): GuaranteeOrderListResponse =
        api.getBuyOrders(status, pageIndex, pageSize)

    suspend fun getSellOrders(status: Int? = null, pageIndex: Int = 1, pageSize: Int = 20): GuaranteeOrderListResponse =
        api.getSellOrders(status, pageIndex, pageSize)

    suspend fun deliverOrder(orderNo: String) {
        api.deliverOrder(orderNo)
    }

    suspend fun confirmOrder(orderNo: String) {
        api.confirmOrder(orderNo)
    }

    /**
     * Cancelling takes an optional reason that defaults to empty, while appealOrder below requires
     * the caller to pass one.
     */
    suspend fun cancelOrder(orderNo: String, reason: String = "") {
        api.cancelOrder(orderNo, GuaranteeOrderReasonRequest(reason))
    }

    suspend fun appealOrder(orderNo: String, reason: String) {
        api.appealOrder(orderNo, GuaranteeOrderReasonRequest(reason))
    }

    suspend fun uploadImage(file: File): GuaranteeUploadImageResponse {
        val mediaType = guessImageMediaType(file.name).toMediaTypeOrNull() ?: "image/*".toMediaType()
        val requestBody = file.asRequestBody(mediaType)
        // The form field is named "file" and carries the file's own name as its filename.
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        return api.uploadImage(part)
    }

    /**
     * The extension is the text after the last dot, lowercased with Locale.ROOT so that
     * "Photo.PNG" gives image/png on any device locale. A name with no dot or an unlisted
     * extension gets image/jpeg, so "scan.bmp" is sent as image/jpeg.
     */
    private fun guessImageMediaType(fileName: String): String {
        return when (fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> "image/jpeg"
        }
    }
}
