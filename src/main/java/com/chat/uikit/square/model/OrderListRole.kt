/*
 * Buyer or seller view; fromExtra maps only "sell" to Sell and anything else, null included, to
 * Buy.
 */
package com.chat.uikit.square.model

enum class OrderListRole {
    Buy,
    Sell,
    ;

    companion object {
        fun fromExtra(value: String?): OrderListRole =
            if (value == "sell") Sell else Buy
    }
}
