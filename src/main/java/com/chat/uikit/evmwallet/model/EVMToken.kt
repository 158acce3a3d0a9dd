package com.chat.uikit.evmwallet.model

import java.text.DecimalFormat
import java.util.Locale

/**
 * Token model for EVM-compatible chains
 */
data class EVMToken(
    val symbol: String,
    val name: String,
    val network: String,
    val rpcUrl: String,
    val iconUrl: String,
    /** Token contract address. Empty string means native token. */
    val contractAddress: String,
    val decimals: Int = 18,
    val balance: Double = 0.0,
    val priceUsd: Double = 0.0,
    val isLoading: Boolean = true,
    val chainId: Long = 0,
    /** Asset platform id used for platform tokens; empty when not set. */
    val assetPlatformId: String = "",
    /** Coin id of the native token; empty when not set. */
    val nativeCoinId: String = ""
) {
    val isNative: Boolean get() = contractAddress.isEmpty()

    val valueUsd: Double get() = balance * priceUsd

    fun balanceDisplay(): String {
        if (balance == 0.0) return "0"
        val formatted = "%.8f".format(Locale.US, balance)
        // Strips the padding left by the fixed eight decimals: 1.5 prints as "1.50000000" and
        // becomes "1.5", and 2.0 becomes "2." and then "2".
        return formatted.trimEnd('0').trimEnd('.')
    }

    /**
     * Fixed 4-decimal comma-grouped formatting.
     * 1.23456 → "1.2346", 242.54 → "242.5400", 100000.5 → "100,000.5000".
     */
    fun balanceDisplayFormatted(): String =
        DecimalFormat("#,##0.0000").format(balance)

    /** Balance without trailing zeros, for detail screens. */
    fun balanceDetailDisplay(): String {
        // Detail screens show a zero balance as "0.00", unlike the bare "0" from balanceDisplay.
        if (balance == 0.0) return "0.00"
        return balanceDisplay()
    }

    fun shortContract(): String {
        // Addresses under 12 characters are returned whole; longer ones keep the first 6 and last
        // 4 characters.
        if (contractAddress.length < 12) return contractAddress
        return "${contractAddress.take(6)}...${contractAddress.takeLast(4)}"
    }
}
