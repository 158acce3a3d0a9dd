/*
 * Tests buying and opening blind boxes through the lab screens under Robolectric against the
 * StandIns backend, checking the app's texts against wallet and box state read straight from
 * state. The buying test walks the list, market and detail screens, fails once on a wrong PIN,
 * pays, then places and cancels another order. The opening test puts an owned box on the backend
 * first and opens it from the list.
 */
package com.chat.uikit.wallet

import com.belrerel.chat.StandIns
import com.chat.uikit.wallet.BoxSteps.PIN
import com.chat.uikit.wallet.BoxSteps.fill
import com.chat.uikit.wallet.BoxSteps.newUser
import com.chat.uikit.wallet.BoxSteps.openLab
import com.chat.uikit.wallet.BoxSteps.shows
import com.chat.uikit.wallet.BoxSteps.signIn
import com.chat.uikit.wallet.BoxSteps.state
import com.chat.uikit.wallet.BoxSteps.waitFor
import com.chat.uikit.wallet.activity.BlindBoxDetailActivity
import com.chat.uikit.wallet.activity.BlindBoxListActivity
import com.chat.uikit.wallet.activity.BlindBoxMarketActivity
import com.chat.uikit.wallet.activity.FragmentWarehouseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class BlindBoxJobsTest {

    @Before
    fun setUp() = StandIns.start()

    @After
    fun tearDown() = BoxSteps.drain()

    /**
     * The backend's USDT balance as a Double, so it can be compared with a small tolerance.
     */
    private fun usdt(uid: String) = state.wallet.balance(uid, "USDT").toDouble()

    @Test
    fun buyTwoBoxesWithUsdtAfterWrongPinThenCancelAnother() {
        val ann = newUser("Ann")
        signIn(ann)
        // Read before buying because other sales may already be counted; the detail must later
        // show this number plus 2.
        val soldBefore = state.boxes.boxDetail(1).getIntValue("sold")
        val list = openLab("Blind boxes")
        assertTrue(list is BlindBoxListActivity)
        waitFor(list, "No unopened boxes")

        StandIns.click(list, "Buy boxes")
        val market = StandIns.follow(list)
        assertTrue(market is BlindBoxMarketActivity)
        waitFor(market, "Starter Box")
        StandIns.click(market, "Starter Box")
        val detail = StandIns.follow(market)
        assertTrue(detail is BlindBoxDetailActivity)
        waitFor(detail, "Rewards")
        assertTrue(shows(detail, "Dragon Scale · N · 50.0%"))

        StandIns.click(detail, "Buy")
        waitFor(detail, "Quantity 1 – 10")
        StandIns.click(detail, "×2")
        assertTrue(shows(detail, "Pay with USDT"))
        StandIns.click(detail, "Place order")
        waitFor(detail, "Payable 10.2 USDT")
        // Two boxes make 10.00 USD, and the 0.20 fee brings the total to the 10.20 that is
        // payable.
        assertTrue(shows(detail, "Total 10.00 USD + fee 0.20 = 10.20 USD"))

        StandIns.click(detail, "Pay")
        StandIns.click(detail, "Verify")
        fill(detail, 0, "000000")
        StandIns.click(detail, "Pay")
        waitFor(detail, "PIN码错误")
        // The wrong PIN leaves the balance unchanged at 100.
        assertEquals(100.0, usdt(ann.uid), 1e-9)

        fill(detail, 0, PIN)
        StandIns.click(detail, "Pay")
        waitFor(detail, "Payment successful")
        // 100 minus the 10.20 payable leaves 89.8.
        assertEquals(89.8, usdt(ann.uid), 1e-9)
        StandIns.click(detail, "OK")
        waitFor(detail, "Sold ${soldBefore + 2} of 1000")

        // Another order, cancelled: nothing stays ordered and nothing is paid.
        StandIns.click(detail, "Buy")
        waitFor(detail, "Place order")
        StandIns.click(detail, "Place order")
        waitFor(detail, "Cancel order")
        StandIns.click(detail, "Cancel order")
        StandIns.waitUntil { ShadowToast.getTextOfLatestToast() == "Order cancelled" }
        // The cancelled order leaves no pending order and takes no further payment.
        assertEquals(0L, state.boxes.pendingOrders(ann.uid))
        assertEquals(89.8, usdt(ann.uid), 1e-9)

        val warehouse = BoxSteps.launch(BlindBoxListActivity::class.java)
        waitFor(warehouse, "Starter Box")
        // The two paid boxes show as two rows; the cancelled order adds none.
        assertEquals(2, StandIns.texts(warehouse).count { it == "Starter Box" })
    }

    @Test
    fun openABoxShowsTheFragmentWhichIsThenInMyFragments() {
        val ben = newUser("Ben")
        // One box of box 2, paid directly, so the list starts with a single Gem Box.
        val order = state.boxes.order(ben.uid, 2, 1, "USDT")
        state.boxes.pay(ben.uid, order.getString("order_id"), PIN)
        signIn(ben)
        val list = openLab("Blind boxes")
        waitFor(list, "Gem Box")

        StandIns.click(list, "Open")
        waitFor(list, "Open Gem Box?")
        StandIns.click(list, "Confirm")
        waitFor(list, "You got")
        // The backend's first fragment tells which name the open produced; it must be one of the
        // three listed names and must appear on the screen.
        val won = state.boxes.myFragments(ben.uid).getJSONObject(0).getString("name")
        assertTrue(won in listOf("Quartz Shard", "Moon Stone", "Phoenix Feather"))
        assertTrue(shows(list, won))
        // Opening used up the only box, so the list goes back to empty.
        StandIns.waitUntil { shows(list, "No unopened boxes") }

        StandIns.click(list, "Fragments")
        val fragments = StandIns.follow(list)
        assertTrue(fragments is FragmentWarehouseActivity)
        waitFor(fragments, won)
        assertFalse(shows(fragments, "No fragments"))
    }
}
