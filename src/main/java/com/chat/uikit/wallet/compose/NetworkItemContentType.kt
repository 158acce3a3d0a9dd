package com.chat.uikit.wallet.compose

/**
 * Holds items only so each lookup is checked against their size.
 */
class NetworkItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // The content type is always null; the item is still read, so an invalid index fails here.
    override fun invoke(index: Int): Any? = items[index]?.let { null }
}
