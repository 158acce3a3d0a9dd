package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 可工成的产品
 */
data class ComposeProduct(
    @JSONField(name = "recipe_id")
    var recipeId: Long = 0,
    @JSONField(name = "name")
    var name: String = "",
    @JSONField(name = "result")
    var result: ComposeResult = ComposeResult(),
    @JSONField(name = "items")
    var items: List<ComposeItem> = emptyList(),
    @JSONField(name = "can_compose")
    var canCompose: Boolean = false,
    @JSONField(name = "max_qty")
    var maxQty: Int = 0,
    @JSONField(name = "desc")
    var desc: String = "",
    @JSONField(name = "tax_pool_usd")
    var taxPoolUsd: Double = 0.0,
    @JSONField(name = "total_vol_usd")
    var totalVolUsd: Double = 0.0
)
