package com.chat.uikit.wallet.compose

// Default content type for the picker's list items: always null.
private object NetworkPickerDefaultKey : (Any?) -> Any? by { null }
