/*
 * Maps an index to the key of items[index], so keys are looked up by position.
 */
package com.chat.uikit.voiceroom.compose

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
