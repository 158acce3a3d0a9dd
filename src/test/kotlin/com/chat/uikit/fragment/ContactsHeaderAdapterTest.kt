/*
 * Binds two ContactsHeaderAdapter rows through Lists and checks their views. The first row has
 * badgeNum 3 and no uid; the second has a uid and no badge. The badge shows only for a count above
 * zero. The user layout is INVISIBLE, not GONE, when there is no uid. endView is visible only on
 * the last row.
 */
package com.chat.uikit.fragment

import android.view.View
import com.belrerel.chat.Lists
import com.chat.base.endpoint.entity.ContactsMenu
import com.chat.base.ui.components.CounterView
import com.chat.uikit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsHeaderAdapterTest {
    @Test
    fun badgeShowsOnlyAboveZeroUserRowOnlyWithUidAndEndViewOnlyOnLastRow() {
        val adapter = ContactsHeaderAdapter()
        adapter.setList(listOf(
            ContactsMenu(R.mipmap.ic_copy, "New friends").also { it.badgeNum = 3 },
            ContactsMenu(R.mipmap.ic_copy, "Saved groups").also { it.uid = "u_42" },
        ))
        val list = Lists.show(adapter)
        fun view(i: Int, id: Int) = Lists.row(list, i).findViewById<View>(id)!!

        val badge = view(0, R.id.msgCountTv) as CounterView
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("3", badge.text.toString())
        // INVISIBLE keeps the user layout's space in the row, unlike GONE for the badge.
        assertEquals(View.INVISIBLE, view(0, R.id.userLayout).visibility)
        assertEquals(View.GONE, view(0, R.id.endView).visibility)

        assertEquals(View.GONE, view(1, R.id.msgCountTv).visibility)
        assertEquals(View.VISIBLE, view(1, R.id.userLayout).visibility)
        assertEquals(View.VISIBLE, view(1, R.id.endView).visibility)
    }
}
