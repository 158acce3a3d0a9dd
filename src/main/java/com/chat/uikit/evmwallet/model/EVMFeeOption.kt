/*
 * Holds one gas-fee choice for an EVM send, with its display strings and the wei prices behind
 * them, plus companion helpers that turn wei into Gwei, coin and USD text. Callers build the
 * strings with these formatters and store them beside the prices. getSendGasPrice then picks which
 * stored price a transaction uses.
 */
package com.chat.uikit.evmwallet.model

import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode

/**
 * Модель выбора комиссии / Gas Price для EVM-сетей.
 */
data class EVMFeeOption(
    val title: String,
    val titleEn: String,
    val time: String,
    /** Gwei narxi yorlig'i */
    val gweiLabel: String = "",
    /** Network fee */
    val feeStr: String,
    /** Fiat taxmin */
    val fiatStr: String,
    /** EIP-1559: maxFee */
    val maxFeePerGas: BigInteger,
    /** EIP-1559: maxPriorityFee */
    val maxPriorityFeePerGas: BigInteger = BigInteger.ZERO,
    val gasPrice: BigInteger = BigInteger.ZERO,
    val legacyGasPrice: BigInteger = BigInteger.ZERO,
    val gasLimit: Long = 21000L,
    val isEIP1559: Boolean = true
) {
    /**
     * Send uchun gas price (Wei):
     * 1) [legacyGasPrice] ustun (> 0)
     * 2) legacy rejimda [gasPrice] (> 0)
     * 3) [maxFeePerGas]
     */
    fun getSendGasPrice(): BigInteger = when {
        // Any positive legacyGasPrice wins, even when isEIP1559 is true; zero or negative values
        // fall through.
        legacyGasPrice.signum() > 0 -> legacyGasPrice
        // gasPrice counts only outside EIP-1559 mode; otherwise maxFeePerGas is returned, even if
        // it is zero.
        !isEIP1559 && gasPrice.signum() > 0 -> gasPrice
        else -> maxFeePerGas
    }

    companion object {

        /**
         * Divides by 10^9 keeping nine decimals, so 1,500,000,000 wei gives 1.5.
         */
        fun weiToGwei(wei: BigInteger): Double =
            BigDecimal(wei)
                .divide(BigDecimal("1000000000"), 9, RoundingMode.HALF_DOWN)
                .toDouble()

        fun formatGweiLabel(priceWei: BigInteger): String {
            val gwei = weiToGwei(priceWei)
            // Non-positive prices print as 0 Gwei; smaller values get four decimals, so 0.005
            // shows as 0.0050 Gwei instead of 0.00.
            return when {
                gwei <= 0.0 -> "0 Gwei"
                gwei >= 1.0 -> String.format("%.2f Gwei", gwei)
                gwei >= 0.01 -> String.format("%.2f Gwei", gwei)
                else -> String.format("%.4f Gwei", gwei)
            }
        }

        fun weiToEther(wei: BigInteger): Double =
            BigDecimal(wei)
                .divide(BigDecimal("1000000000000000000"), 18, RoundingMode.HALF_DOWN)
                .toDouble()

        fun formatFeeEth(gasLimit: Long, priceWei: BigInteger, symbol: String): String {
            // Fee is price times gas limit: 21000 × 20 Gwei gives 0.00042 of the coin.
            val feeWei = priceWei.multiply(BigInteger.valueOf(gasLimit))
            return formatFeeWei(feeWei, symbol)
        }

        /** Allaqachon hisoblangan fee wei (trim bilan). */
        fun formatFeeWei(feeWei: BigInteger, symbol: String): String {
            // toPlainString avoids exponent text such as 4.2E-4 after trailing zeros are stripped.
            val amount = BigDecimal(feeWei).divide(
                BigDecimal("1000000000000000000"), 12, RoundingMode.HALF_DOWN
            ).stripTrailingZeros()
            return "${amount.toPlainString()} $symbol"
        }

        /**
         * USD taxmini: gasLimit × priceWei × priceUsd.
         */
        fun formatFiatUsd(gasLimit: Long, priceWei: BigInteger, priceUsd: Double): String {
            val feeWei = priceWei.multiply(BigInteger.valueOf(gasLimit))
            return formatFiatUsdFromFeeWei(feeWei, priceUsd)
        }

        fun formatFiatUsdFromFeeWei(feeWei: BigInteger, priceUsd: Double): String {
            // A price of zero or below yields an empty string, so no fiat part is shown.
            if (priceUsd <= 0.0) return ""
            val eth = BigDecimal(feeWei)
                .divide(BigDecimal("1000000000000000000"), 12, RoundingMode.HALF_DOWN)
                .toDouble()
            val usd = eth * priceUsd
            return when {
                // A fee of 0.00042 coin at 3000 USD gives 1.26, shown as ($1.26); any positive
                // amount under a cent shows (<$0.01).
                usd >= 0.01 -> "(\$${String.format("%.2f", usd)})"
                usd > 0 -> "(<\$0.01)"
                else -> ""
            }
        }

    }
}
