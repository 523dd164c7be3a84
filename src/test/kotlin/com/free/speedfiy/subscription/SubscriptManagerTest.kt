/*
 * Drives the subscription screen end to end under Robolectric. Each test opens it from the home
 * menu, reads its three product rows, taps one, and reads the toast that the purchase flow ends
 * with. It then checks the PROXY_SUBS_* preferences the flow writes. BillingClient.testPurchases
 * is a process-wide list that decides how each tap ends, so it is emptied before and after every
 * test. The preferences are reset to hold only IS_AGREE_PRIVACY.
 */
package com.free.speedfiy.subscription

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.free.d101base.expand.sp
import com.free.speedfiy.ui.activity.HomeActivity
import com.free.speedfiy.ui.activity.SubscriptActivity
import com.speedfiymax.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class SubscriptManagerTest {

    @Before
    fun clean() {
        // commit() writes synchronously, so the cleared preferences are in place before any
        // activity reads them.
        sp.edit().clear().putBoolean("IS_AGREE_PRIVACY", true).commit()
        BillingClient.testPurchases.clear()
    }

    @After
    fun dropPurchases() = BillingClient.testPurchases.clear()

    /** SubscriptActivity as the home menu starts it, once its three products are listed and laid out. */
    private fun openScreen(): Pair<SubscriptActivity, List<TextView>> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        shadowOf(home.get()).clickMenuItem(R.id.action_vip)
        // The intent the click started stays queued on the application shadow, so home can be torn
        // down before it is read.
        home.pause().stop().destroy() // its LiveData observers are process-wide
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SubscriptActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(SubscriptActivity::class.java, intent).setup().get()
        val recycler = screen.findViewById<RecyclerView>(R.id.contentRecycler)
        // The product list fills asynchronously, so this polls until all three rows are in the
        // adapter.
        waitUntil { recycler.adapter!!.itemCount == 3 }
        // Robolectric does not lay out views by itself. Without this measure and layout,
        // childCount stays 0 and the row list comes back empty.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 1920)
        // Rows come back in on-screen order: index 0 weekly, 1 monthly, 2 yearly, as the first
        // test asserts.
        return screen to (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById(R.id.subscriptName) }
    }

    private fun tap(row: TextView): String {
        // Reset so the wait below sees only the toast raised by this tap, not one left from an
        // earlier tap.
        ShadowToast.reset()
        (row.parent as View).performClick()
        waitUntil { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun listsTheThreeSubscriptionsAndAnUnpaidFlowEndsCanceled() {
        val (screen, rows) = openScreen()
        assertEquals(
            listOf("Weekly VIP $1.99", "Monthly VIP $5.99", "Yearly VIP $39.99"),
            rows.map { "${it.text} ${(it.parent as View).findViewById<TextView>(R.id.subscriptPrice).text}" })

        // With no test purchase queued, the monthly flow ends canceled and the pro flag stays
        // unset.
        assertEquals("You canceled the payment", tap(rows[1]))
        assertFalse(sp.getBoolean("PROXY_SUBS_PRO", false))

        screen.findViewById<View>(R.id.close).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aGrantedPurchaseIsValidForItsSkusPeriodWhileFresh() {
        val (_, rows) = openScreen()
        val day = 86_400_000L
        val bought = System.currentTimeMillis() - day
        // The purchase time is now − 1 day − 7 days, that is, eight days ago. Its seven-day period
        // ended a day ago.
        BillingClient.testPurchases += Purchase(listOf("0001"), "weekly-${System.nanoTime()}", purchaseTime = bought - 7 * day)
        BillingClient.testPurchases += Purchase(listOf("0003"), "yearly-${System.nanoTime()}", purchaseTime = bought)

        // A week's subscription bought eight days ago is over: nothing is granted.
        assertEquals("Subscription Success", tap(rows[0]))
        assertFalse(sp.getBoolean("PROXY_SUBS_PRO", false))

        // The yearly purchase is one day old, so it is granted. The flag is written
        // asynchronously, hence the wait.
        assertEquals("Subscription Success", tap(rows[2]))
        waitUntil { sp.getBoolean("PROXY_SUBS_PRO", false) }
        // Validity is the purchase time plus the period, for example bought + 365 × 86,400,000 ms.
        assertEquals(bought + 365 * day, sp.getLong("PROXY_SUBS_VALID", 0))

        // Once pro is granted, tapping another row reports the existing subscription instead of
        // starting a flow.
        assertEquals("You had been subscriptioned our app", tap(rows[1]))
    }
}
