/*
 * Generic holder for a list reply, with its tips text and an integer version that starts at zero.
 */
package com.chat.uikit.enity

class ApiListResponse<T> {
    var tips: String = ""
    var list: List<T> = listOf()
    var version: Int = 0
}
