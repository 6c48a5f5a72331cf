package com.quarinex.scanner.shopping

/** The screen a [BaseBillingHandler] reports to. Both calls come on the main thread. */
interface PremiumPurchaseListener {

    /** The store has listed the premium variants; their [PremiumVariant.price]s are set. */
    fun onPremiumPriceUpdated()

    /**
     * A purchase ended: [purchased] when premium is now active, [userCanceled] when the user left
     * the store's flow, [message] telling what went wrong otherwise (null when nothing did).
     */
    fun onPurchaseResult(purchased: Boolean, userCanceled: Boolean, message: String?)
}
