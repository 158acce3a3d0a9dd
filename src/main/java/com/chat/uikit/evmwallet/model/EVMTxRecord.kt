/*
 * Turns one transaction into display text: a signed amount with its symbol, an approximate USD
 * value, date strings from a seconds timestamp, and a shortened counterparty address that rowTitle
 * builds on.
 */
package com.chat.uikit.evmwallet.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Normalized EVM transaction record for display.
 */
data class EVMTxRecord(
    val txHash: String,
    val from: String,
    val to: String,
    val assetSymbol: String,
    val value: Double,
    val priceUsd: Double = 0.0,
    val timestamp: Long,             // Unix timestamp in seconds
    val isOut: Boolean,
    val category: String,
    val blockNum: String,
    val gasFeeEth: Double = 0.0,
    val contractAddress: String = ""
) {
    val amountDisplay: String
        get() {
            val sign = if (isOut) "-" else "+"
            // Positive values below 0.000001 get ten decimals so they don't print as zero, e.g.
            // 0.0000005 gives "+0.0000005000" rather than "+0.000000".
            val fmt = if (value < 0.000001 && value > 0) "%.10f" else "%.6f"
            return "${sign}${fmt.format(value)} $assetSymbol"
        }

    val fiatDisplay: String
        get() {
            val fiat = value * priceUsd
            // Yields an empty string when value times price is zero or negative, such as when no
            // price is set.
            return if (fiat > 0) "≈ $%.2f".format(fiat) else ""
        }

    fun dateKey(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The timestamp is in seconds, so it is multiplied by 1000 for Date's milliseconds.
        return sdf.format(Date(timestamp * 1000))
    }

    fun timeDisplay(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        return sdf.format(Date(timestamp * 1000))
    }

    fun timeDisplayFull(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(timestamp * 1000))
    }

    fun shortAddress(): String {
        // Outgoing rows show the recipient and incoming rows the sender; addresses of 12 or more
        // characters keep their first 8 and last 4.
        val addr = if (isOut) to else from
        if (addr.length < 12) return addr
        return "${addr.take(8)}...${addr.takeLast(4)}"
    }

    /**
     * Transaction row title: the direction prefix followed by the shortened counterparty address.
     */
    fun rowTitle(
        sendPrefix: String = "转账至",
        receivePrefix: String = "来自"
    ): String =
        if (isOut) "$sendPrefix${shortAddress()}"
        else "$receivePrefix${shortAddress()}"
}
