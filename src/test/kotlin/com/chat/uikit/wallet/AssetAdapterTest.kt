/*
 * Checks how AssetAdapter fills its rows from CoinAsset values: three assets are bound through
 * Lists, and each row's text views and icon background are read. The three assets carry a
 * positive, a zero and a negative change, and that change decides both the sign and the colour of
 * the change text.
 */
package com.chat.uikit.wallet

import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.belrerel.chat.Lists
import com.chat.uikit.R
import com.chat.uikit.enity.CoinAsset
import com.chat.uikit.wallet.adapter.AssetAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssetAdapterTest {
    @Test
    fun rowsFormatAmountValueAndSignedChangeColouredByDirection() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val assets = listOf(
            CoinAsset("Bitcoin", "BTC", 0.5, 1234.5, 1.5, 0xFFF0A030.toInt()),
            CoinAsset("Tether", "USDT", 1000.0, 1000.0, 0.0, 0xFF2DB57A.toInt()),
            CoinAsset("Ether", "ETH", 2.0, 6000.0, -2.5, 0xFF3C8CE7.toInt()),
        )
        val list = Lists.show(AssetAdapter(context, assets))
        fun text(i: Int, id: Int) = Lists.row(list, i).findViewById<TextView>(id)!!

        assertEquals("Bitcoin", text(0, R.id.tv_coin_name).text.toString())
        // The amount gets four decimals and the symbol, so 0.5 becomes 0.5000 BTC; the value gets
        // a dollar sign, grouping and two decimals, so 1234.5 becomes $1,234.50.
        assertEquals("0.5000 BTC", text(0, R.id.tv_coin_amount).text.toString())
        assertEquals("$1,234.50", text(0, R.id.tv_coin_value).text.toString())
        assertEquals("+1.50%", text(0, R.id.tv_coin_change).text.toString())
        // A positive change, 1.5, is shown as +1.50% in green.
        assertEquals(ContextCompat.getColor(context, R.color.text_green), text(0, R.id.tv_coin_change).currentTextColor)
        // zero keeps the "+" but is grey
        assertEquals("+0.00%", text(1, R.id.tv_coin_change).text.toString())
        assertEquals(ContextCompat.getColor(context, R.color.text_gray), text(1, R.id.tv_coin_change).currentTextColor)
        assertEquals("-2.50%", text(2, R.id.tv_coin_change).text.toString())
        assertEquals(ContextCompat.getColor(context, R.color.text_red), text(2, R.id.tv_coin_change).currentTextColor)
        // The asset's colour is set on the icon's GradientDrawable background, not on an image.
        val icon = Lists.row(list, 2).findViewById<android.view.View>(R.id.iv_coin_icon)!!.background as GradientDrawable
        assertEquals(0xFF3C8CE7.toInt(), icon.color!!.defaultColor)
    }
}
