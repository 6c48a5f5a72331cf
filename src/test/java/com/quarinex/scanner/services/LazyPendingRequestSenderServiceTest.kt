/*
 * Provides shared helpers that put Robolectric's network online and run the pending-request
 * service's work directly. Its test checks that stored feedback stays in place when that work runs
 * offline.
 */
package com.quarinex.scanner.services

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.persisting.persistable.UserFeedbackStore
import feedback.AppUserFeedback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Gives Robolectric's network internet access (its default network has none). */
fun goOnline() {
    // Attaches the internet capability and the Wi-Fi transport to the active network, so
    // connectivity checks see it online.
    val manager = MainApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
}

/** Runs the work LazyPendingRequestSenderService was enqueued for. */
fun runPendingRequests() {
    // Creates the service and calls onHandleWork directly, so the work runs synchronously on the
    // test thread.
    Robolectric.buildService(LazyPendingRequestSenderService::class.java).create().get().onHandleWork(Intent())
}

/** The branch that sending pending requests rests on: while offline, the pending requests wait. */
@RunWith(RobolectricTestRunner::class)
class LazyPendingRequestSenderServiceTest {

    @Test
    fun pendingFeedbackWaitsWhileOffline() {
        // goOnline is not called, so after the run the single persisted feedback is expected to
        // remain in the store.
        AppUserFeedback("Hello", "en", null, null, null, "UNKNOWN_SUBJECT").persist()
        runPendingRequests()
        assertEquals("Hello", UserFeedbackStore.getInstance().loadAll(false).single().feedbackText)
    }
}
