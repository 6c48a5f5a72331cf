/*
 * Robolectric tests of the retention reminder: arming an alarm when the app comes to the
 * foreground or goes to the background, what the alarm receiver does inside and outside its
 * daytime window, and re-arming after a reboot. The tests shift the default time zone so that the
 * local hour is a chosen value. They then read alarms and notifications through Robolectric
 * shadows of AlarmManager and NotificationManager. AppSettings holds the pending reminder kind and
 * the last use time. freshSettings drops its singleton before each test, and restoreZone puts the
 * saved zone back afterwards.
 */
package com.quarinex.scanner.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.RuntimeEnvironment
import app.notification.AppSettings
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.activities.MainActivity
import com.quarinex.scanner.activities.SocialFeedActivity
import com.quarinex.scanner.createProviders
import com.quarinex.scanner.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/** Retention reminders are scheduled on foreground and background, shown by the alarm, restored after a reboot. */
@RunWith(RobolectricTestRunner::class)
class RetentionReminderTest {
    private val app: MainApp = RuntimeEnvironment.getApplication() as MainApp
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Captured when the test object is built, before localHourNow changes the zone, so restoreZone
     * can put it back.
     */
    private val savedZone = TimeZone.getDefault()
    /**
     * One hour in milliseconds.
     */
    private val hour = 3_600_000L

    /**
     * Clearing the private static field by reflection makes the next getInstance build new
     * settings.
     */
    @Before
    fun freshSettings() {
        // The settings singleton would otherwise keep an earlier test's application.
        AppSettings::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun restoreZone() = TimeZone.setDefault(savedZone)

    /** Moves the default time zone so that the local time now is [localHour]:xx. */
    private fun localHourNow(localHour: Int) {
        val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC"))[Calendar.HOUR_OF_DAY]
        // The shift from UTC that reaches localHour, wrapped into -12..11. At 10:00 UTC, local 12
        // gives floorMod(14, 24) - 12 = 2, so UTC+2 reads 12:00.
        val offset = Math.floorMod(localHour - utcHour + 12, 24) - 12
        // The raw offset in milliseconds is at most 12 * 3,600,000 = 43,200,000, which fits an
        // Int; SimpleTimeZone adds no daylight saving.
        TimeZone.setDefault(SimpleTimeZone(offset * hour.toInt(), "test"))
    }

    /**
     * The hour of day of a time in the current default zone, as localHourNow set it.
     */
    private fun hourOf(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }[Calendar.HOUR_OF_DAY]

    @Test
    fun comingToTheForegroundAndGoingToTheBackgroundArmOneReminderADayLaterInsideTheWindow() {
        localHourNow(12)
        createProviders()
        val before = System.currentTimeMillis()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { alarms.peekNextScheduledAlarm() != null }
        val first = alarms.peekNextScheduledAlarm()!!.triggerAtTime
        // The first alarm is at least 24 hours after the start and falls between 9:00 and 20:59
        // local time.
        assertTrue(first >= before + 24 * hour && hourOf(first) in 9 until 21)
        assertEquals("human_scan", AppSettings.getInstance().pendingRetentionReminder)
        // The boot receiver is enabled, so a reboot can rearm the pending reminder.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            app.packageManager.getComponentEnabledSetting(ComponentName(app, RetentionReminder.BootReceiver::class.java)))

        // Going to the background replaces the alarm: only one reminder is ever pending.
        Thread.sleep(5)
        // The 5 ms sleep lets the background reschedule compute a trigger time that differs from
        // the first alarm's, which the wait below compares.
        main.pause().stop()
        // ProcessLifecycleOwner tells of the stop 700 ms after the last activity paused.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitFor { alarms.peekNextScheduledAlarm()!!.triggerAtTime != first }
        // After the change, exactly one alarm remains scheduled.
        assertEquals(1, alarms.scheduledAlarms.size)
    }

    @Test
    fun theAlarmShowsTheReminderOnlyInsideTheWindowAndOpensItsScreen() {
        val settings = AppSettings.getInstance()
        // A social_feed reminder is pending before the alarm fires.
        settings.pendingRetentionReminder = "social_feed"

        localHourNow(22)
        RetentionReminder.Receiver().onReceive(app, Intent())
        assertTrue(notifications.allNotifications.isEmpty())
        // At 22:00 the window is over: nothing is shown, and the alarm is moved to 18:00 local.
        assertEquals(18, hourOf(alarms.peekNextScheduledAlarm()!!.triggerAtTime))

        localHourNow(7)
        RetentionReminder.Receiver().onReceive(app, Intent())
        assertTrue(notifications.allNotifications.isEmpty())
        // At 7:00 it is too early: nothing is shown, and the alarm is moved to 9:00, the window's
        // start.
        assertEquals(9, hourOf(alarms.peekNextScheduledAlarm()!!.triggerAtTime))

        localHourNow(12)
        RetentionReminder.Receiver().onReceive(app, Intent())
        // At 12:00 exactly one notification is shown.
        val shown = notifications.allNotifications.single()
        assertEquals("See what others scanned", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val stack = shadowOf(shown.contentIntent).savedIntents
        // The content intent opens a back stack of MainActivity, then SocialFeedActivity, for the
        // social_feed kind.
        assertEquals(listOf(MainActivity::class.java.name, SocialFeedActivity::class.java.name), stack.map { it.component!!.className })
        // The kind is recorded as shown.
        assertTrue(settings.wasRetentionReminderShown("social_feed"))
    }

    @Test
    fun anAlarmWhileTheAppIsInUseShowsNoReminder() {
        localHourNow(12)
        createProviders()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The schedule update of coming to the foreground is done.
        waitFor { alarms.peekNextScheduledAlarm() != null }
        // With MainActivity in the foreground, the receiver shows nothing even inside the window.
        RetentionReminder.Receiver().onReceive(app, Intent())
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun aRebootRearmsThePendingReminder() {
        localHourNow(12)
        val settings = AppSettings.getInstance()
        settings.pendingRetentionReminder = "human_scan"
        // The last use is 48 hours back, yet the rearmed alarm must land a quarter hour ahead
        // rather than in the past.
        settings.lastAppUseTimestamp = System.currentTimeMillis() - 48 * hour
        val before = System.currentTimeMillis()
        RetentionReminder.BootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // hour / 4 is 900,000 ms. The trigger must lie between 15 minutes after the start and 15
        // minutes after the check.
        val at = alarms.peekNextScheduledAlarm()!!.triggerAtTime
        // Not earlier than 15 minutes from now.
        assertTrue(at >= before + hour / 4 && at <= System.currentTimeMillis() + hour / 4)
    }
}
