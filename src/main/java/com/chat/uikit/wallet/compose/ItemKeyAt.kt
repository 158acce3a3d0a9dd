/*
 * Adapts an item-level key function into an index-based lookup over a fixed list.
 */
package com.chat.uikit.wallet.compose

private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
