/*
 * Turns a list index into a key by fetching items[index] and passing it to key.
 */
package com.chat.uikit.wallet.compose

internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
