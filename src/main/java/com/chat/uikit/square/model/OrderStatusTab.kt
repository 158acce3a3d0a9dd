/*
 * Order list tabs mapping to status codes 0 to 6, with All carrying null rather than a code.
 */
package com.chat.uikit.square.model

enum class OrderStatusTab(val status: Int?) {
    All(null),
    PendingPay(0),
    PendingDeliver(1),
    PendingConfirm(2),
    Completed(3),
    Cancelled(4),
    Appealing(5),
    Refunded(6),
    ;

    companion object {
        val entriesOrdered: List<OrderStatusTab> = entries
    }
}
