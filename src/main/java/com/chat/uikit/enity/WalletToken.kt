/*
 * Describes a token by symbol, full name, USD price and 24-hour change, plus its TokenNetwork
 * entries; missing JSON keys keep empty or zero defaults.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class WalletToken(
    @JSONField(name = "symbol") var symbol: String = "",
    @JSONField(name = "full_name") var fullName: String = "",
    @JSONField(name = "price_usd") var priceUsd: Double = 0.0,
    @JSONField(name = "change_24h") var change24h: Double = 0.0,
    @JSONField(name = "networks") var networks: List<TokenNetwork> = emptyList(),
)
