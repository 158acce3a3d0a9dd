/*
 * Robolectric tests bind two group adapters through Lists and read the row views.
 * SavedGroupAdapter shows a group's remark in place of its name, and the Delete item of its
 * long-press popup removes the row from the adapter's data. ChooseVideoCallMemberAdapter shows
 * each member's first non-empty name and reflects checked and isCanCheck on the row's CheckBox,
 * including after a payload-only notifyItemChanged.
 */
package com.chat.uikit.group

import android.widget.TextView
import com.belrerel.chat.Lists
import com.chat.uikit.R
import com.chat.base.ui.components.CheckBox
import com.chat.uikit.group.adapter.ChooseVideoCallMemberAdapter
import com.chat.uikit.group.adapter.SavedGroupAdapter
import com.lorvevan.wukongim.entity.WKChannelMember
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
        // g1 has a null remark, so its name shows; g2's remark "Office" replaces "Work".
        adapter.setList(listOf(group("g1", "Friends", null), group("g2", "Work", "Office")))
        val list = Lists.show(adapter)
        fun name(i: Int) = Lists.row(list, i).findViewById<TextView>(R.id.nameTv)!!.text.toString()
        assertEquals("Friends", name(0))
        assertEquals("Office", name(1))

        // The long press is on contentLayout, the view the popup is attached to in this row.
        Lists.row(list, 0).findViewById<android.view.View>(R.id.contentLayout)!!.performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals("Delete", popup.menu.getItem(0).title.toString())
        // The popup's listener is called directly with the Delete item; no menu view is clicked.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))

        // Relayout makes the list rebind, so row 0 now shows g2.
        Lists.relayout(list)
        assertEquals(listOf("g2"), adapter.data.map { it.group_no })
        assertEquals("Office", name(0))
    }

    /**
     * remark, memberRemark and memberName are set separately, so each fallback step can be tested.
     */
    private fun member(uid: String, remark: String, memberRemark: String, memberName: String, checked: Int, canCheck: Int) =
        GroupMemberEntity(WKChannelMember().also {
            it.memberUID = uid; it.remark = remark; it.memberRemark = memberRemark; it.memberName = memberName
        }).also { it.checked = checked; it.isCanCheck = canCheck }

    @Test
    fun videoCallMembersShowFirstNonEmptyNameLockedOnesCheckedAndDisabledAndPayloadRefreshesTheBox() {
        val adapter = ChooseVideoCallMemberAdapter()
        val bob = member("u2", "", "Bobby", "Bob", 0, 1)
        adapter.setList(listOf(
            member("u1", "Boss", "Al", "Alan", 1, 1),
            bob,
            member("u3", "", "", "Carl", 0, 0),
        ))
        val list = Lists.show(adapter)
        fun name(i: Int) = Lists.row(list, i).findViewById<TextView>(R.id.nameTv)!!.text.toString()
        fun box(i: Int) = Lists.row(list, i).findViewById<CheckBox>(R.id.checkBox)!!
        // Names are picked remark first, then memberRemark, then memberName. "Boss" is u1's
        // remark; u2's remark is empty, giving "Bobby"; u3 has only "Carl".
        assertEquals(listOf("Boss", "Bobby", "Carl"), (0..2).map { name(it) })
        assertTrue(box(0).isChecked && box(0).isEnabled)
        assertFalse(box(1).isChecked)
        assertTrue(box(1).isEnabled)
        // a member who cannot be unselected shows checked and does not take clicks
        assertTrue(box(2).isChecked)
        assertFalse(box(2).isEnabled)

        bob.checked = 1
        // Passing bob as the payload asks for a partial rebind of row 1, which must still update
        // the box.
        adapter.notifyItemChanged(1, bob)
        Lists.relayout(list)
        assertTrue(box(1).isChecked)
    }
}
