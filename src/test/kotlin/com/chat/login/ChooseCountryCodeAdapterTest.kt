/*
 * Renders ChooseCountryCodeAdapter rows through Lists.show and reads each row's name and
 * letter-header views. The rows show icon, name and the code with its leading zeros replaced by
 * "+" in full-width brackets. A header shows only on the first row of each pinyin initial, with
 * that initial in lower case.
 */
package com.chat.login

import android.view.View
import android.widget.TextView
import com.belrerel.chat.Lists
import com.chat.login.entity.CountryCodeEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChooseCountryCodeAdapterTest {
    private fun country(code: String, icon: String, name: String, pying: String) =
        CountryCodeEntity().also { it.code = code; it.icon = icon; it.name = name; it.pying = pying }

    @Test
    fun rowShowsCodeAfterPrefixAndLetterHeaderOnlyOnFirstRowOfEachInitial() {
        val adapter = ChooseCountryCodeAdapter()
        // The rows are already ordered by pinyin initial: two under "a", then one under "z".
        adapter.setList(listOf(
            country("0061", "AU", "Australia", "aodaliya"),
            country("00853", "MO", "Macau", "Aomen"),
            country("0086", "CN", "China", "zhongguo"),
        ))
        val list = Lists.show(adapter)
        fun name(i: Int) = Lists.row(list, i).findViewById<TextView>(R.id.nameTv)!!.text.toString()
        fun header(i: Int) = Lists.row(list, i).findViewById<TextView>(R.id.pyTv)!!

        // The code "0061" is shown as "（+61）" after the icon "AU" and the name.
        assertEquals("AU Australia（+61）", name(0))
        assertEquals("MO Macau（+853）", name(1))
        assertEquals(View.VISIBLE, header(0).visibility)
        assertEquals("a", header(0).text.toString())
        // "A" of Aomen matches the "a" section ignoring case, so its header stays hidden
        assertEquals(View.GONE, header(1).visibility)
        // China's pinyin "zhongguo" starts a new initial, so its row shows the "z" header again.
        assertEquals(View.VISIBLE, header(2).visibility)
        assertEquals("z", header(2).text.toString())
    }
}
