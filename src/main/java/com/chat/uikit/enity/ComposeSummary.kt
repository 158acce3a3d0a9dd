/*
 * Aggregates compose counts, fragment totals, a USD value and a list of ComposeCategory entries
 * decoded by fastjson.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * A missing categories key leaves an empty list.
 */
data class ComposeSummary(
    @JSONField(name = "can_compose_count") var canComposeCount: Int = 0,
    @JSONField(name = "product_type_count") var productTypeCount: Int = 0,
    @JSONField(name = "total_fragments") var totalFragments: Long = 0,
    @JSONField(name = "total_value_usd") var totalValueUsd: Double = 0.0,
    @JSONField(name = "categories") var categories: List<ComposeCategory> = emptyList(),
)
