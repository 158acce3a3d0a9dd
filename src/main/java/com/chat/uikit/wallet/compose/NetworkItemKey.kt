/*
 * Derives the key for an index by passing the index and the item at that index to the key
 * function.
 */
package com.chat.uikit.wallet.compose

class NetworkItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
