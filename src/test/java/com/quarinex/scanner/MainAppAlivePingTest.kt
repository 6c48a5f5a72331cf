package com.quarinex.scanner

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 25: the alive ping on coming to the foreground, at most hourly; remote config defaults. */
@RunWith(RobolectricTestRunner::class)
class MainAppAlivePingTest {
    private val app: MainApp = RuntimeEnvironment.getApplication() as MainApp

    @Test
    fun foregroundSendsTheAlivePingAtMostHourlyAndRemoteConfigHasItsDefaults() {
        assertTrue(app.remoteConfig.getBoolean("loginScreenInAppIntro"))

        val statistic = statisticDocument(signInAnonymously())
        app.onAppForegrounded()
        waitFor { statistic.get().result.get("lastAlivePing") != null }

        statistic.delete()
        app.onAppForegrounded()
        Thread.sleep(300)
        assertFalse(statistic.get().result.exists())
    }
}
