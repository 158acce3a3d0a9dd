/*
 * Turns a list index into a content type by fetching items[index] and passing it to contentType.
 */
package com.chat.uikit.wallet.compose

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
