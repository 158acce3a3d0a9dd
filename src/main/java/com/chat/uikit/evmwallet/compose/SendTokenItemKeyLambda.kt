package com.chat.uikit.evmwallet.compose

/** Item key for an indexed list: passes the index and its item to the key function. */
class SendTokenItemKeyLambda(private val key: (Int, Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws before key runs.
        return key.invoke(index, items[index])
    }
}
