/*
 * Tests online classification. The first test runs against the server address the app uses by
 * default. The second points OnlineInferenceApiController's URL property at a local port with
 * nothing listening, expects ClassificationFailed caused by ServerRequestFailed and not marked
 * offline, and clears the property afterwards.
 */
package com.quarinex.scanner.ai.siwalu

import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailed
import com.quarinex.scanner.exceptions.serverrequestfailed.ServerRequestFailed
import com.quarinex.scanner.server.inference.OnlineInferenceApiController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

/** Online classification through the inference server (the replacement on this machine). */
@RunWith(RobolectricTestRunner::class)
class OnlineClassifierTest {

    @Test
    fun classifiesAnEntryOnTheServer() {
        val result = OnlineClassifier().classifyHistoryEntry(scanOf(picture(1)))

        val confidences = result.recognitions.map { it.confidence }
        assertTrue(confidences.isNotEmpty())
        assertEquals(confidences.sortedDescending(), confidences)
        // The keys arrive encoded for the session and are decoded into the models' labels.
        assertTrue(OfflineClassifier.getSupportedBreedKeysCombinedWorld().containsAll(result.recognitions.map { it.breedKey }))
    }

    @Test
    fun aFailedServerRequestFailsTheClassification() {
        // ServerSocket(0) takes a free port and use closes it at once, so the port is known but
        // nothing listens there.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty(OnlineInferenceApiController.URL_PROPERTY, "http://127.0.0.1:$closedPort/")
        try {
            OnlineClassifier().classifyHistoryEntry(scanOf(picture(1)))
            // Reached only when no exception was thrown. AssertionError is not a
            // ClassificationFailed, so it passes the catch and fails the test.
            throw AssertionError("the classification did not fail")
        } catch (e: ClassificationFailed) {
            assertFalse(e.isOffline())
            assertTrue(e.cause is ServerRequestFailed)
        } finally {
            // Runs on every path, so the dead URL never reaches other tests.
            System.clearProperty(OnlineInferenceApiController.URL_PROPERTY)
        }
    }
}
