package com.chat.uikit.evmwallet.compose

/** Content type for an indexed list: reads the item at the index and always yields null. */
class SendTokenItemTypeLambda(private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws here, although the result is always null.
        val item = items[index]
        return null
    }
}
