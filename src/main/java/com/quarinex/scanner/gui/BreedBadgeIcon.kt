package com.quarinex.scanner.gui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import app.breed.ExtendedBreed
import com.quarinex.scanner.persisting.database.entities.SocialUser

/**
 * The badge of a breed: its image in the centre (the unknown breed's placeholder for the unknown
 * breed), without a result ring.
 */
class BreedBadgeIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseBadgeIcon(context, attrs) {

    private var shownBreed: ExtendedBreed? = null

    fun setBreed(breed: ExtendedBreed) {
        shownBreed = breed
        pieChart.clear()
        coloredCenterLine.visibility = GONE
        centeredImageView.loadBreedImage(breed, glideRequestBuilder, OnlineResourcePolicy.ALLOWED, true)
    }

    /** Shows no breed. */
    fun clear() {
        shownBreed = null
        pieChart.clear()
        coloredCenterLine.visibility = GONE
        centeredImageView.setImageResource(placeholderResource)
    }

    /** Shows [breed] as one of [user]'s badges: in full when the user has scanned it, else faded. */
    fun showBreed(breed: ExtendedBreed, user: SocialUser) {
        setBreed(breed)
        GuiUtils.setActivated(this, user.stats.hasScanned(breed))
    }

    /** A tap opens the popup of the shown breed over [activity], for the badges of [user]. */
    @Suppress("UNUSED_PARAMETER")
    fun setOnClickForUser(activity: Activity, user: SocialUser) {
        setOnClickListener { shownBreed?.openBreedPopup(activity) }
    }
}
