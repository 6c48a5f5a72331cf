package com.quarinex.scanner

import com.quarinex.scanner.activities.MainActivity
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The alive ping on coming to the foreground, at most hourly; remote config defaults. */
@RunWith(RobolectricTestRunner::class)
class MainAppAlivePingTest {
    private val app: MainApp = RuntimeEnvironment.getApplication() as MainApp

    @Test
    fun foregroundSendsTheAlivePingAtMostHourlyAndRemoteConfigHasItsDefaults() {
        assertTrue(app.remoteConfig.getBoolean("loginScreenInAppIntro"))

        createProviders()
        val statistic = statisticDocument(signInAnonymously())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { statistic.get().result.get("lastAlivePing") != null }

        statistic.delete()
        main.pause().stop()
        // ProcessLifecycleOwner tells of the stop 700 ms after the last activity paused.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        main.start()
        Thread.sleep(300)
        assertFalse(statistic.get().result.exists())
    }
}
