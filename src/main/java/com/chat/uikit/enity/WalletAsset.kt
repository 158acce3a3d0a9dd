/*
 * Holds one token held in a wallet, mapped from snake_case JSON keys through fastjson annotations;
 * keys missing from the JSON keep the defaults of empty strings, an empty list or zero.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Amounts and USD figures are plain Doubles, so sums of them can pick up floating-point rounding.
 */
data class WalletAsset(
    @JSONField(name = "token_symbol") var tokenSymbol: String = "",
    @JSONField(name = "token_network") var tokenNetwork: String = "",
    @JSONField(name = "deposit_addresses") var depositAddresses: List<DepositAddressEntry> = emptyList(),
    @JSONField(name = "balance") var balance: Double = 0.0,
    @JSONField(name = "frozen_amount") var frozenAmount: Double = 0.0,
    @JSONField(name = "price_usd") var priceUsd: Double = 0.0,
    @JSONField(name = "value_usd") var valueUsd: Double = 0.0,
    @JSONField(name = "change_24h") var change24h: Double = 0.0,
)
