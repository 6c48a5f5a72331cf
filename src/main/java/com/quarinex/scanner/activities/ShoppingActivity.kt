/*
 * Sells the lifetime premium variant. The price text and the buy button's enabled state follow
 * variant.price, which onPremiumPriceUpdated rereads whenever PremiumPurchaseHandler reports a
 * change. A click starts the purchase flow, and onPurchaseResult writes the outcome into the
 * status text. The handler is also told of onResume and onDestroy.
 */
package com.quarinex.scanner.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.widget.Button
import android.widget.TextView
import com.quarinex.scanner.R
import com.quarinex.scanner.shopping.PremiumPurchaseHandler
import com.quarinex.scanner.shopping.PremiumPurchaseListener
import com.quarinex.scanner.shopping.PremiumVariant

/** The shop: shows premium with its store price and buys it through [PremiumPurchaseHandler]. */
class ShoppingActivity : BaseActivity(R.layout.activity_shopping), PremiumPurchaseListener {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ShoppingActivity::class.java))
        }
    }

    private val variant = PremiumVariant.LIFETIME
    private lateinit var purchaseHandler: PremiumPurchaseHandler

    override fun getLayoutResId(): Int = R.layout.base_layout

    override fun showsUpButton(): Boolean = true

    override fun getTitleSpannable(): SpannableString = SpannableString(getString(R.string.shopping_title))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any price is known: it shows the loading text and keeps the button disabled
        // until price is non-null.
        onPremiumPriceUpdated()
        // The listener reads purchaseHandler only when clicked, after it has been assigned below.
        findViewById<Button>(R.id.shopping_buy_button).setOnClickListener {
            // Clears the previous outcome before a new attempt.
            findViewById<TextView>(R.id.shopping_status).text = null
            analyzer.logBeginCheckout()
            purchaseHandler.launchPurchaseFlow(variant)
        }
        purchaseHandler = PremiumPurchaseHandler(this, this)
    }

    override fun onResume() {
        super.onResume()
        purchaseHandler.onResume()
    }

    override fun onDestroy() {
        // The handler is released before the activity's own teardown.
        purchaseHandler.onDestroy()
        super.onDestroy()
    }

    override fun onPremiumPriceUpdated() {
        val price = variant.price
        findViewById<TextView>(R.id.shopping_price).text = price?.format() ?: getString(R.string.shopping_price_loading)
        findViewById<Button>(R.id.shopping_buy_button).isEnabled = price != null
    }

    override fun onPurchaseResult(purchased: Boolean, userCanceled: Boolean, message: String?) {
        // Any outcome without a purchase is logged as a cancelled checkout, failures included.
        if (!purchased) analyzer.logCancelCheckout(variant)
        // A purchase wins over a message, and a message over the plain text; purchased false with
        // message "x" gives the failed text with "x".
        findViewById<TextView>(R.id.shopping_status).text = when {
            purchased -> getString(R.string.shopping_purchased)
            message != null -> getString(R.string.shopping_failed, message)
            else -> getString(R.string.shopping_not_purchased)
        }
    }
}
