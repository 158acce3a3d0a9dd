/*
 * Holds one fragment's detail record as decoded by fastjson: each JSONField maps a snake_case JSON
 * key onto a camelCase Kotlin property, and the var properties let the decoder assign values after
 * construction.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that fastjson can use;
 * keys missing from the JSON keep these defaults, so an absent is_tradable leaves isTradable at 1
 * while other numbers stay 0.
 */
data class FragmentDetail(
    @JSONField(name = "id") var id: Long = 0,
    @JSONField(name = "name") var name: String = "",
    @JSONField(name = "description") var description: String = "",
    @JSONField(name = "image") var image: String = "",
    @JSONField(name = "rarity") var rarity: String = "",
    @JSONField(name = "category_id") var categoryId: Long = 0,
    @JSONField(name = "current_price") var currentPrice: Double = 0.0,
    @JSONField(name = "tax_pool_usd") var taxPoolUsd: Double = 0.0,
    @JSONField(name = "trade_count") var tradeCount: Long = 0,
    @JSONField(name = "total_vol_usd") var totalVolUsd: Double = 0.0,
    @JSONField(name = "held_count") var heldCount: Int = 0,
    @JSONField(name = "total_pieces") var totalPieces: Int = 0,
    @JSONField(name = "rwa_no") var rwaNo: String = "",
    @JSONField(name = "fragment_no") var fragmentNo: String = "",
    @JSONField(name = "is_tradable") var isTradable: Int = 1,
    @JSONField(name = "tax_rate") var taxRate: Double = 0.0,
)
