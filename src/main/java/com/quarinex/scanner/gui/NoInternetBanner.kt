/*
 * Banner view whose visibility follows the internet state it is given: it is shown when the state
 * is Lost and hidden when it is Available.
 */
package com.quarinex.scanner.gui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.NetworkUtils
import com.quarinex.scanner.utils.asString

class NoInternetBanner constructor(context: Context, attrs: AttributeSet?) :
    BannerView(context, attrs) {

    /**
     * Declared above the init block, so it is assigned before initBanner runs.
     */
    private final val bannerText = R.string.no_internet_banner_text.asString()

        init {
            initBanner()
        }

    override fun getBannerText() = bannerText

    /**
     * The setter does not run for this initial value, so visibility only changes on the first
     * assignment.
     */
    var internetState: NetworkUtils.InternetState = NetworkUtils.InternetState.Available
        set(value) {
            field = value
            when (value) {
                NetworkUtils.InternetState.Available -> visibility = View.GONE
                NetworkUtils.InternetState.Lost -> visibility = View.VISIBLE
            }
        }
}
