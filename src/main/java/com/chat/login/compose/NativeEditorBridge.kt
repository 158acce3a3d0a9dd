/*
 * Holds the state that a native editor and its text watcher share through the view tag.
 */
package com.chat.login.compose

internal class NativeEditorBridge {
    var syncing = false
    var onValueChange: (String) -> Unit = {}
}
