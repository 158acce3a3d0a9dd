package com.chat.uikit.wallet.compose

// Maps a list index to the content type of the item at that position.
private class NetworkPickerItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? by { index ->
    contentType(items[index])
}
