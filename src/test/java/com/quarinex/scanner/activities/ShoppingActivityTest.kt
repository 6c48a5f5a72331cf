/*
 * Opens the shop and idles the main looper so posted billing responses reach the screen, then
 * checks the title and the price text. It then presses buy, idles again, and checks the status
 * text and that no premium was granted.
 */
package com.quarinex.scanner.activities

import android.widget.Button
import android.widget.TextView
import com.quarinex.scanner.R
import com.quarinex.scanner.shopping.BillingHelperProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The shop shows premium with its store price; buying ends not purchased on the unpaid store. */
@RunWith(RobolectricTestRunner::class)
class ShoppingActivityTest {
    @Test
    fun buyingOnTheUnpaidStoreEndsNotPurchased() {
        val shop = Robolectric.buildActivity(ShoppingActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(shop.getString(R.string.shopping_title), shop.supportActionBar!!.title.toString())
        val price = shop.findViewById<TextView>(R.id.shopping_price).text.toString()
        // The price text is passed as the failure message, so a failed check shows what the screen
        // displayed.
        assertTrue(price, price.contains("4.99"))

        shop.findViewById<Button>(R.id.shopping_buy_button).performClick()
        // The purchase outcome is posted, so the looper must run before the status text changes.
        ShadowLooper.idleMainLooper()
        assertEquals(shop.getString(R.string.shopping_not_purchased), shop.findViewById<TextView>(R.id.shopping_status).text.toString())
        assertFalse(BillingHelperProvider.getInstance().hasPremium())
    }
}
