/*
 * Builds an order's action bar and picks the other party's uid and name, based on whether the list
 * is viewed as buyer or seller. resolve always puts Contact first, then adds buttons that depend
 * on the status code. The counterparty helpers map the Sell view to the buyer and the Buy view to
 * the seller.
 */
package com.chat.uikit.square.model

import com.chat.uikit.R
import com.chat.uikit.enity.GuaranteeOrder

/**
 * —— 订单操作栏（卖家侧没有取消交易的操作）
 */
object OrderActionsResolver {

    /**
     * For a seller, only status 1 adds Deliver; for a buyer, statuses 0, 1 and 2 add buttons; any
     * other status leaves Contact alone.
     */
    fun resolve(role: OrderListRole, status: Int): List<OrderAction> {
        val actions = mutableListOf<OrderAction>()
        when (role) {
            OrderListRole.Sell -> {
                actions += contactAction(role)
                if (status == 1) {
                    actions += OrderAction(
                        type = OrderActionType.Deliver,
                        labelResId = R.string.square_order_deliver,
                        primary = true,
                    )
                }
            }

            OrderListRole.Buy -> {
                actions += contactAction(role)
                when (status) {
                    0 -> actions += OrderAction(
                        type = OrderActionType.GoPay,
                        labelResId = R.string.square_order_go_pay,
                        primary = true,
                    )
                    // Status 1 lets the buyer cancel, while the seller branch never offers Cancel.
                    1 -> actions += OrderAction(
                        type = OrderActionType.Cancel,
                        labelResId = R.string.square_order_cancel,
                        primary = true,
                    )
                    // Example: a buyer at status 2 gets Contact, Confirm and Appeal in that order,
                    // with only Confirm primary.
                    2 -> {
                        actions += OrderAction(
                            type = OrderActionType.Confirm,
                            labelResId = R.string.square_order_confirm,
                            primary = true,
                        )
                        actions += OrderAction(
                            type = OrderActionType.Appeal,
                            labelResId = R.string.square_order_appeal,
                            primary = false,
                        )
                    }
                }
            }
        }
        return actions
    }

    /**
     * A seller's counterparty is the buyer, and a buyer's counterparty is the seller.
     */
    fun counterpartyUid(role: OrderListRole, order: GuaranteeOrder): String =
        when (role) {
            OrderListRole.Sell -> order.buyerUid
            OrderListRole.Buy -> order.sellerUid
        }

    fun counterpartyName(role: OrderListRole, order: GuaranteeOrder): String =
        when (role) {
            OrderListRole.Sell -> order.buyerName
            OrderListRole.Buy -> order.sellerName
        }

    /**
     * Contact is never primary, and its label names the other party.
     */
    private fun contactAction(role: OrderListRole) = OrderAction(
        type = OrderActionType.Contact,
        labelResId = if (role == OrderListRole.Sell) R.string.square_contact_buyer
        else R.string.square_contact_seller,
    )
}
