package com.quarinex.scanner.gui

import com.quarinex.scanner.R

/**
 * A banner which is intended to inform the user about something.
 *
 * @param text will be displayed as the main text of the banner.
 * @param title optional title (default is an empty string).
 * @param showXSeconds Defines how long the banner should be shown.
 */
class InfoBanner(text: String, title: String, showXSeconds: Double) : BaseBanner<InfoBanner>(text, title, showXSeconds) {

    /**
     * Uses an empty title and 3.5 seconds.
     */
    public constructor(text: String): this(text, "", 3.5)

    public constructor(text: String, showXSeconds: Double): this(text, "", showXSeconds)

    init {
        bannerImageResId = R.color.info_banner_color
        // Leaves the close button usable.
        disableCloseButton = false
        minuteTimeout = 300
    }

}
