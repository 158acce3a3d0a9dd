package com.chat.uikit.wallet.compose

// Maps a list index to the key of the item at that position.
private class NetworkPickerItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? by { index ->
    key(items[index])
}
