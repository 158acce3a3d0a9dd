/*
 * Test helper that puts an adapter into a vertical RecyclerView with no item animator and lays it
 * out at 1080 by 4000 px, so rows within that height are bound and can be fetched by position.
 */
package com.belrerel.chat

import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider

/** A list the way a screen shows it: [adapter] in a vertical RecyclerView, measured and laid out. */
object Lists {
    fun show(adapter: RecyclerView.Adapter<*>): RecyclerView {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.itemAnimator = null
        list.adapter = adapter
        return relayout(list)
    }

    fun relayout(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /**
     * Throws a NullPointerException when no row is bound at position, such as one beyond the 4000
     * px laid out.
     */
    fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView
}
