/*
 * Describes a fragment offered for purchase: listing and fragment ids, display text, rarity,
 * price, token symbol and seller uid, all mapped from JSON keys.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Quantity defaults to 1 rather than 0 when absent, while the other numbers start at zero.
 */
data class FragmentBuyInfo(
    @JSONField(name = "market_id") var marketId: Long = 0,
    @JSONField(name = "fragment_id") var fragmentId: Long = 0,
    @JSONField(name = "name") var name: String = "",
    @JSONField(name = "description") var description: String = "",
    @JSONField(name = "image") var image: String = "",
    @JSONField(name = "rarity") var rarity: String = "",
    @JSONField(name = "price") var price: Double = 0.0,
    @JSONField(name = "quantity") var quantity: Int = 1,
    @JSONField(name = "token_symbol") var tokenSymbol: String = "",
    @JSONField(name = "seller_uid") var sellerUid: String = "",
)
