/*
 * Key function that ignores its argument and always returns null.
 */
package com.chat.uikit.wallet.compose

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
