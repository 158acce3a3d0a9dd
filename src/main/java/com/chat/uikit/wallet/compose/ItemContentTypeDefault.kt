/*
 * Content-type function that ignores its item and always returns null.
 */
package com.chat.uikit.wallet.compose

internal object ItemContentTypeDefault : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
