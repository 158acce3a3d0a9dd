/*
 * Kinds of buttons the order action bar can show.
 */
package com.chat.uikit.square.model

enum class OrderActionType {
    Contact,
    Deliver,
    Confirm,
    Cancel,
    Appeal,
    GoPay,
}
