/*
 * Holds one listing as parsed by fastjson, whose @JSONField annotations map the snake_case JSON
 * keys onto these camelCase properties. Because every parameter has a default, Kotlin also
 * generates a no-argument constructor.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Any key missing from the JSON keeps its default, so a bare item reads as status 1, USDT pricing
 * and a 72-hour expiry.
 */
data class GuaranteeItem(
    @JSONField(name = "item_no") var itemNo: String = "",
    @JSONField(name = "seller_uid") var sellerUid: String = "",
    @JSONField(name = "seller_name") var sellerName: String = "",
    @JSONField(name = "title") var title: String = "",
    @JSONField(name = "description") var description: String = "",
    @JSONField(name = "cover_urls") var coverUrls: List<String> = emptyList(),
    @JSONField(name = "category") var category: String = "",
    @JSONField(name = "price") var price: Double = 0.0,
    @JSONField(name = "token_symbol") var tokenSymbol: String = "USDT",
    @JSONField(name = "expire_hours") var expireHours: Int = 72,
    @JSONField(name = "confirm_days") var confirmDays: Int = 0,
    @JSONField(name = "is_recommend") var isRecommend: Int = 0,
    @JSONField(name = "status") var status: Int = 1,
    @JSONField(name = "status_label") var statusLabel: String = "",
    @JSONField(name = "view_count") var viewCount: Int = 0,
    @JSONField(name = "consult_count") var consultCount: Int = 0,
    @JSONField(name = "created_at") var createdAt: String = "",
) {
    /**
     * Gives the first cover URL, or an empty string when coverUrls is empty; for example,
     * ["a","b"] yields "a".
     */
    val coverUrl: String get() = coverUrls.firstOrNull() ?: ""
}
