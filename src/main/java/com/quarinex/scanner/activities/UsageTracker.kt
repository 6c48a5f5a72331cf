/*
 * Forwards a screen's user steps to analytics. Manual crop offers go straight to Firebase as a
 * named event, while camera permission and gallery steps go through AnalyticsLogger.
 */
package com.quarinex.scanner.activities

import android.content.Context
import android.os.Bundle
import app.stats.AnalyticsLogger
import com.google.firebase.analytics.FirebaseAnalytics

/** The user's steps on a screen, sent to analytics. */
class UsageTracker(context: Context, private val analyzer: AnalyticsLogger) {

    private val analytics = FirebaseAnalytics.getInstance(context)

    /**
     * Logs the event with an empty parameter bundle.
     */
    fun trackEvent(name: String) = analytics.logEvent(name, Bundle())

    fun onManualCropOffered() = trackEvent("manual_crop_offered")

    fun onCameraPermissionGranted() = analyzer.logCameraPermissionGranted()

    fun onCameraPermissionDenied() = analyzer.logCameraPermissionDenied()

    fun onGalleryOpened() = analyzer.logGalleryOpened()
}
