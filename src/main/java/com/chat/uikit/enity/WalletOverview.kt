/*
 * Pairs a wallet's total USD value with its list of WalletAsset entries parsed from JSON.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class WalletOverview(
    @JSONField(name = "total_value_usd") var totalValueUsd: Double = 0.0,
    @JSONField(name = "assets") var assets: List<WalletAsset> = emptyList(),
)
