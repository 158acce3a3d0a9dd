/*
 * Holds one fragment market listing as decoded by fastjson, mapping snake_case JSON keys such as
 * fragment_id and token_symbol onto camelCase properties.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Defaults on every parameter give a no-argument constructor; createdAt stays a raw String and
 * status a plain Int, neither parsed or checked here.
 */
data class FragmentMarketItem(
    @JSONField(name = "id") var id: Long = 0,
    @JSONField(name = "uid") var uid: String = "",
    @JSONField(name = "fragment_id") var fragmentId: Long = 0,
    @JSONField(name = "fragment_name") var fragmentName: String = "",
    @JSONField(name = "fragment_image") var fragmentImage: String = "",
    @JSONField(name = "fragment_rarity") var fragmentRarity: String = "",
    @JSONField(name = "category_id") var categoryId: Long = 0,
    @JSONField(name = "price") var price: Double = 0.0,
    @JSONField(name = "token_symbol") var tokenSymbol: String = "",
    @JSONField(name = "status") var status: Int = 0,
    @JSONField(name = "created_at") var createdAt: String = "",
)
