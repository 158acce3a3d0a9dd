/*
 * Lists the allowed confirmation periods and maps any unlisted day count to the 3-day default.
 */
package com.chat.uikit.square.model

object ConfirmDaysOptions {
    const val DEFAULT = 3

    val all = listOf(
        ConfirmDaysOption("1天", 1),
        ConfirmDaysOption("3天", 3),
        ConfirmDaysOption("5天", 5),
        ConfirmDaysOption("7天", 7),
        ConfirmDaysOption("14天", 14),
    )

    /**
     * Example: 10 matches no entry, so normalize returns 3.
     */
    fun normalize(days: Int): Int =
        all.firstOrNull { it.days == days }?.days ?: DEFAULT

    fun labelFor(days: Int): String =
        all.firstOrNull { it.days == days }?.label ?: labelFor(DEFAULT)
}
