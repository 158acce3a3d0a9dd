/*
 * A content-type function that returns null for every item, whatever its value.
 */
package com.chat.uikit.voiceroom.compose

object ContentTypeNull : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
