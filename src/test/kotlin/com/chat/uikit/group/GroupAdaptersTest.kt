package com.chat.uikit.group

import android.widget.TextView
import com.belrerel.chat.Lists
import com.chat.uikit.R
import com.chat.uikit.group.adapter.SavedGroupAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class GroupAdaptersTest {
    private fun group(no: String, name: String, remark: String?) =
        GroupEntity().also { it.group_no = no; it.name = name; it.remark = remark; it.avatar = "" }

    @Test
    fun savedGroupShowsRemarkOverNameAndLongPressDeleteRemovesTheRow() {
        val adapter = SavedGroupAdapter()
        adapter.setList(listOf(group("g1", "Friends", null), group("g2", "Work", "Office")))
        val list = Lists.show(adapter)
        fun name(i: Int) = Lists.row(list, i).findViewById<TextView>(R.id.nameTv)!!.text.toString()
        assertEquals("Friends", name(0))
        assertEquals("Office", name(1))

        Lists.row(list, 0).findViewById<android.view.View>(R.id.contentLayout)!!.performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals("Delete", popup.menu.getItem(0).title.toString())
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))

        Lists.relayout(list)
        assertEquals(listOf("g2"), adapter.data.map { it.group_no })
        assertEquals("Office", name(0))
    }
}
