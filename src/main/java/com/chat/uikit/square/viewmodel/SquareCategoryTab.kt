/*
 * Square tabs: one Recommend tab, or a category identified by its id.
 */
package com.chat.uikit.square.viewmodel

sealed class SquareCategoryTab {
    data object Recommend : SquareCategoryTab()
    data class Category(val id: Int) : SquareCategoryTab()
}
