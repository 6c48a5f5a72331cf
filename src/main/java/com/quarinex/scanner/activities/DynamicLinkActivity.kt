/*
 * Handles an app launch through a Firebase dynamic link by logging and recording the raw incoming
 * URI, then asking Firebase Dynamic Links to resolve the intent. A resolved deep link goes to
 * homeViewModel and then to callOpenDeepLink, while null data, a missing link or a fetch failure
 * each go to buildTerminatingException.
 */
package com.quarinex.scanner.activities

import android.content.Intent
import android.os.Bundle
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.quarinex.scanner.utils.Logger

class DynamicLinkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only ACTION_VIEW intents supply the launch URI here; any other action leaves it null.
        val dynamicLinkFromParams = if (intent.action == Intent.ACTION_VIEW) intent.data else null


        val extractedDeepLink: String? = dynamicLinkFromParams?.toString()
        Logger.i(classTag(),
            "App has been opened by the following dynamic link: $extractedDeepLink")
        // When no URI was found, Kotlin's toString on the null value records the text "null".
        homeViewModel.recordDynamicLink(extractedDeepLink.toString())
        // The lookup is asynchronous, so the listeners below run after onCreate has returned.
        Firebase.dynamicLinks.getDynamicLink(intent)
            .addOnSuccessListener { pendingLinkData ->
                Logger.i(classTag(), "Successfully fetched dynamic link data.")
                if (pendingLinkData != null) {
                    val deepLink = pendingLinkData.link
                    if (deepLink != null) {
                        Logger.i(classTag(),
                            "Extracted the following deep link url: $deepLink.")
                        homeViewModel.startedFromDynamicURL(deepLink.toString(), isDynamicLink = true)
                        callOpenDeepLink(deepLink)
                    } else {
                        buildTerminatingException(IllegalArgumentException(
                            "Successfully received a non-null dynamic link object, but that one doesn't provide any target deep link."))
                    }
                } else {
                    buildTerminatingException(NullPointerException(
                        "The returned dynamic link data is null."))
                }
            }
            .addOnFailureListener(this
            ) { e ->
                // Dynamic link failure callback
                buildTerminatingException(RuntimeException(
                    "Failed to fetch dynamic data.", e))
            }
    }

}
