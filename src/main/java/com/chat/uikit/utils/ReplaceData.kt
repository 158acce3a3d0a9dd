/*
 * Immutable holder of a start/end pair and its replacement text.
 */
package com.chat.uikit.utils

class ReplaceData(start: Int, end: Int, replace: String) {
    val start : Int
    val end : Int
    val replace : String

    init {
        this.start = start
        this.end = end
        this.replace = replace
    }
}
