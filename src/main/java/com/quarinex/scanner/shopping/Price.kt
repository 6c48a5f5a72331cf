package com.quarinex.scanner.shopping

import java.text.NumberFormat
import java.util.Currency

/** A store price: [amount] in units of [currency] (4.99 and USD for "$4.99"). */
data class Price(val amount: Double, val currency: Currency) {

    /** The price in the device's number format, e.g. "$4.99" or "4,99 €". */
    fun format(): String = NumberFormat.getCurrencyInstance().apply { currency = this@Price.currency }.format(amount)
}
