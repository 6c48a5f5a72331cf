package com.quarinex.scanner.notification

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.AchievementScanAllClosedActivity
import com.quarinex.scanner.activities.MainActivity
import com.quarinex.scanner.activities.SocialFeedActivity
import com.quarinex.scanner.gui.BottomNavItem
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.NotificationPermissions
import com.quarinex.scanner.utils.PackageUtils
import com.quarinex.scanner.utils.StringResources
import com.quarinex.scanner.utils.createActivitiesIntent
import com.quarinex.scanner.utils.createBroadcastIntent
import app.notification.AppSettings
import app.stats.AnalyticsLogger
import app.user.AuthUser
import java.util.Calendar
import java.util.concurrent.Executors
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.minutes

/**
 * Shows occasional, locally scheduled "retention reminder" notifications that point users to app
 * features they have not discovered yet.
 *
 * ### Rules
 *  - A reminder is only shown while the notification permission is granted.
 *  - Reminders are delivered between 9 AM and 9 PM local time; outside that window they are
 *    postponed to 9 AM the same day or 6 PM the next day.
 *  - If the app is in the foreground when the alarm fires, the reminder is postponed.
 *  - A reminder is never due less than a day after the last app use, nor less than three days
 *    after the previous reminder.
 *  - Each [ReminderType] is shown at most once; the types are checked in declaration order and
 *    the first one that has not been shown yet and is still relevant wins.
 *
 * ### Scheduling model
 * A single `setAndAllowWhileIdle` alarm triggers the [Receiver], which either shows the pending
 * reminder or postpones it. The id of the pending reminder is kept in [AppSettings]. While a
 * reminder is pending, the [BootReceiver] is enabled and re-arms the alarm after a reboot or an
 * app update.
 *
 * To add a new reminder type, extend [ReminderType]. The concrete behavior per type lives in the
 * `when` branches below.
 */
object RetentionReminder {

    private val TAG: String = RetentionReminder::class.java.simpleName
    /**
     * A single thread runs every queued update in order, so two schedule updates never interleave
     * their reads and writes of AppSettings.
     */
    private val executor = Executors.newSingleThreadExecutor()

    private const val CHANNEL_ID = "fcm_default_channel"
    private const val NOTIFICATION_ID = 1487

    /** Only ever a single reminder can be pending at a time. */
    private val REQUEST_CODE = NOTIFICATION_ID
    private const val EXTRA_FROM_RETENTION_REMINDER =
        "com.quarinex.catscanner.EXTRA_FROM_RETENTION_REMINDER"

    /** Reminders may only be delivered between these hours (local time, 24h clock). */
    private const val REMINDER_HOUR_START = 9   // 9 AM – inclusive
    private const val REMINDER_HOUR_END = 21   // 9 PM – exclusive

    /** Never schedule a reminder less than a day after the given start time (usually the last app use). */
    private val MIN_INACTIVITY_BEFORE_REMINDER = 1.days
    /** A break to keep between two reminders whenever one is shown – so they never stack. */
    private val MIN_BREAK_BETWEEN_REMINDERS = 3.days
    /** The minimum delay from now when the alarm is restored after a reboot or an app update. */
    private val ACTIVE_APP_POSTPONE = 15.minutes

    /**
     * The types of retention reminders.
     *
     * The [id] is what gets persisted (see [AppSettings]) – keep it **stable** per type.
     *
     * This is also the **priority order**: [findRelevantReminder] checks the types in the order
     * they are declared here, so only one type at a time is due. Keep this list
     * **alphabetically sorted**.
     */
    enum class ReminderType(val id: String) {
        /** The user has not yet discovered manual, human scans – nudges them to try it. */
        HUMAN_SCAN("human_scan"),

        /** The user has Pokémon games installed – nudges them towards gamification. */
        POKEMON_GAMIFICATION("pokemon_gamification"),

        /** The user has never opened the social feed – nudges them to discover it. */
        SOCIAL_FEED("social_feed")
    }

    // ===============================================================================
    // Activity-facing entry points
    // ===============================================================================

    /**
     * Triggers an update of the retention-reminder schedule.
     *
     * The state is re-evaluated on a background thread, so it is safe to call from the main
     * thread. Updating the schedule does **not** show a reminder – only the [Receiver] does.
     *
     * @param context any context (the application context is used internally).
     */
    fun updateRetentionReminder(context: Context) {
        val appContext = context.applicationContext
        // Only the application context is handed to the executor, so the queued task never keeps
        // an Activity alive.
        executor.execute { updateSchedule(appContext) }
    }

    /**
     * Restores the retention-reminder alarm after the device rebooted or the app was updated.
     *
     * Alarms do not survive a reboot, so this re-arms the alarm when a reminder is pending.
     */
    internal fun restoreSchedule(context: Context) {
        try {
            restoreAlarm(context)
        } catch (e: Exception) {
            Logger.error(TAG, "Cannot restore the retention reminder schedule: $e")
            Logger.logException(e)
        }
    }

    // ===============================================================================
    // Scheduling logic (runs on a background thread)
    // ===============================================================================

    /** Resolves the retention-reminder state and keeps the alarm in sync with it. */
    private fun updateSchedule(context: Context) {
        try {
            refreshAlarm(context)
        } catch (e: Exception) {
            Logger.error(TAG, "Cannot update the retention reminder schedule: $e")
            Logger.logException(e)
        }
    }

    /**
     * (Re)derives the [AppSettings] retention-reminder state and updates the alarm accordingly.
     *
     * The alarm is armed only while a reminder is relevant; otherwise it is cancelled.
     */
    private fun refreshAlarm(context: Context) {
        // Drop a possibly still visible reminder notification.
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val settings = AppSettings.getInstance()
        // With true, HUMAN_SCAN counts as relevant even when nobody is signed in.
        val reminder = findRelevantReminder(context, checkReadyToPostNotification = true)
        // Enable the boot/package-replaced receiver only while there is something to show.
        updateBootReceiver(context, enabled = reminder != null)
        if (reminder == null) {
            // Nothing is relevant: clear the pending marker and the alarm.
            settings.pendingRetentionReminder = null
            // Cancelling needs a PendingIntent built the same way as the one that armed the alarm
            // (same request code and target), otherwise the old alarm stays armed.
            alarmManager.cancel(buildPendingIntent(context))
            return
        }
        val now = System.currentTimeMillis()
        // The relevant reminder becomes the pending one, and the app counts as used now.
        settings.pendingRetentionReminder = reminder.id
        // Counts as an app use, so the alarm below is at least a day away. This is also the base
        // that restoreAlarm uses after a reboot.
        settings.lastAppUseTimestamp = now
        setAlarm(context, alarmManager, computeNextAlarm(fromTimestamp = now, now = now))
    }

    /**
     * Finds the **first** [ReminderType] in priority order that has not been shown yet and is
     * still relevant (see [shouldShow]). [checkReadyToPostNotification] is passed on to
     * [shouldShow].
     */
    private fun findRelevantReminder(context: Context, checkReadyToPostNotification: Boolean): ReminderType? {
        val settings = AppSettings.getInstance()
        // Relies on the enum's declaration order – which is the priority order.
        return ReminderType.values().firstOrNull { reminder ->
            !settings.wasRetentionReminderShown(reminder.id)
                    && shouldShow(reminder, context, checkReadyToPostNotification)
        }
    }

    /**
     * Determines whether the given reminder is still relevant for this user.
     *
     * For [ReminderType.HUMAN_SCAN] without a signed-in user, [respectNotificationPermission] is
     * returned as the answer.
     */
    private fun shouldShow(reminder: ReminderType, context: Context, respectNotificationPermission: Boolean): Boolean {
        return when (reminder) {
            ReminderType.HUMAN_SCAN -> {
                // Relevant while the signed-in user has not scanned a human being yet.
                val authUser = AuthUser.getCurrentUser()
                if (authUser != null) {
                    !authUser.stats.hasScannedBreedName("human_being")
                } else respectNotificationPermission
            }

            ReminderType.POKEMON_GAMIFICATION ->
                // Relevant when any of the Pokémon games is installed.
                isGamificationInstalled(context)

            ReminderType.SOCIAL_FEED ->
                // Relevant while the social feed has never been opened.
                !AppSettings.getInstance().wasSocialFeedOpenedOnce()
        }
    }

    /** The game package names that – when installed – qualify a user for [ReminderType.POKEMON_GAMIFICATION]. */
    private val gamificationPackages = listOf(
        "com.nianticlabs.pokemongo",
        "com.nintendo.znma",
        "jp.pokemon.pokemonunite",
        "jp.pokemon.pokemonsleep",
        "jp.pokemon.pokemontcgp",
        "jp.pokemon.pokemoncafemix",
    )

    /** Memoized so the check runs at most once per app process. */
    @Volatile
    private var gamificationInstalledCache: Boolean? = null

    /** Whether any of the [gamificationPackages] is currently installed (queries PackageManager, memoized). */
    private fun isGamificationInstalled(context: Context): Boolean {
        // The result is computed once per process. Games installed or removed later are not
        // noticed until the process restarts. Two threads may both compute it, with the same
        // result.
        gamificationInstalledCache?.let { return it }
        return gamificationPackages.any { PackageUtils.isInstalled(it, context) }.also {
            gamificationInstalledCache = it
        }
    }

    /**
     * The next wake-up: at least [MIN_INACTIVITY_BEFORE_REMINDER] after [fromTimestamp], at least
     * [MIN_BREAK_BETWEEN_REMINDERS] after the **last reminder**, and not before [now] – then snapped
     * into the [REMINDER_HOUR_START, REMINDER_HOUR_END) delivery window.
     */
    private fun computeNextAlarm(fromTimestamp: Long, now: Long): Long {
        val settings = AppSettings.getInstance()
        val beforeDaily = fromTimestamp + MIN_INACTIVITY_BEFORE_REMINDER.inWholeMilliseconds
        val sinceLastReminder = settings.lastRetentionReminderTimestamp + MIN_BREAK_BETWEEN_REMINDERS.inWholeMilliseconds
        // Example: last use Monday 20:00 and the previous reminder Saturday 10:00 give Tuesday
        // 20:00 and Tuesday 10:00. The later one, Tuesday 20:00, is inside the window and is kept.
        val raw = maxOf(beforeDaily, sinceLastReminder, now)
        return clampToWindow(raw)
    }

    /**
     * Snaps a timestamp into the delivery window – unchanged if already inside it, otherwise
     * forward to [REMINDER_HOUR_START] the same day, or to 6 PM the next day if it is too late.
     */
    private fun clampToWindow(timeInMillis: Long): Long {
        val calendar = Calendar.getInstance().apply { this.timeInMillis = timeInMillis }
        val hour = calendar[Calendar.HOUR_OF_DAY]
        // The end hour is exclusive, so exactly 21:00 already counts as too late and moves to the
        // next day.
        if (hour in REMINDER_HOUR_START until REMINDER_HOUR_END) return timeInMillis
        if (hour < REMINDER_HOUR_START) {
            calendar[Calendar.HOUR_OF_DAY] = REMINDER_HOUR_START             // later today
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1)                           // tomorrow
            // 21 - 3 = 18, i.e. 6 PM. Examples: 07:15 becomes 09:00 the same day; 22:30 becomes
            // 18:00 the next day.
            calendar[Calendar.HOUR_OF_DAY] = REMINDER_HOUR_END - 3           // at 6 PM
        }
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /** Arms (replacing any previous instance of) the single reminder [Receiver]. */
    private fun setAlarm(context: Context, alarmManager: AlarmManager, triggerAtMillis: Long) {
        alarmManager.setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            buildPendingIntent(context),
        )
    }

    /** Re-arms the alarm for a pending reminder, based on the last app use; see [restoreSchedule]. */
    private fun restoreAlarm(context: Context) {
        val settings = AppSettings.getInstance()
        // Without a pending reminder or a recorded app use there is nothing to restore, and no
        // alarm is armed.
        if (settings.pendingRetentionReminder == null) return
        val lastAppUse = settings.lastAppUseTimestamp
        if (lastAppUse <= 0L) return
        val now = System.currentTimeMillis()
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Example: if the last use was long ago and the break has passed, the raw time becomes now
        // + 15 minutes, which is then clamped into the window.
        setAlarm(
            context,
            alarmManager,
            // Not earlier than 15 minutes from now.
            computeNextAlarm(fromTimestamp = lastAppUse, now = now + ACTIVE_APP_POSTPONE.inWholeMilliseconds)
        )
        Logger.info(TAG, "Restored the retention reminder alarm after a reboot/app update.")
    }

    /** Keeps the reboot receiver enabled iff a reminder is pending. */
    private fun updateBootReceiver(context: Context, enabled: Boolean) {
        val component = ComponentName(context, BootReceiver::class.java)
        val wanted = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                     else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        // Writes the setting only when it differs, to avoid a PackageManager write on every
        // update.
        val current = context.packageManager.getComponentEnabledSetting(component)
        if (current != wanted) {
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            context.packageManager.setComponentEnabledSetting(component, wanted, PackageManager.DONT_KILL_APP)
        }
    }

    private fun buildPendingIntent(context: Context): PendingIntent = createBroadcastIntent(
        context,
        REQUEST_CODE,
        Intent(context, Receiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT,
    )

    // ===============================================================================
    // Notification display
    // ===============================================================================

    private fun postNotification(context: Context, reminder: ReminderType) {
        // Each type gets its own request code (1487, 1488, 1489), so FLAG_UPDATE_CURRENT never
        // overwrites the tap intent of another type.
        val requestCode = NOTIFICATION_ID + reminder.ordinal
        val pendingIntent: PendingIntent = createActivitiesIntent(
            context = context,
            requestCode = requestCode,
            intentsToStack = buildIntents(reminder, context),
            flags = PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val message = buildMessage(reminder, context)

        val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(buildTitle(reminder, context))
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setSmallIcon(R.drawable.notification_32x32_stats_icon)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo, notification channel shall be created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset its importance or the user's
            // settings for it.
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, StringResources.getString(R.string.channel_name, context), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }

        // All types share one notification id, so a new reminder replaces a visible one, and
        // refreshAlarm can remove it without knowing the type.
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
    }

    /**
     * The intent chain activated when the user taps the notification: the MainActivity alone, or
     * the MainActivity with the reminder's target screen on top of it.
     */
    private fun buildIntents(reminder: ReminderType, context: Context): Array<Intent> {
        val mainIntent = Intent(context, MainActivity::class.java)

        // The reminder's target screen (null = none, only the MainActivity is opened).
        val targetIntent = when (reminder) {
            ReminderType.HUMAN_SCAN -> null

            ReminderType.POKEMON_GAMIFICATION -> Intent(context, AchievementScanAllClosedActivity::class.java)
                    .putExtra("com.quarinex.catscanner.EXTRA_USER", CurrentUserResolvable())
                    .putExtra("com.quarinex.catscanner.BOTTOM_NAVIGATION_ITEM", BottomNavItem.PROFILE.id)

            ReminderType.SOCIAL_FEED -> Intent(context, SocialFeedActivity::class.java)
        } ?: return arrayOf(mainIntent.apply {
            putExtra(EXTRA_FROM_RETENTION_REMINDER, reminder.id)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        })

        // Stack the target on a fresh MainActivity task, so Back returns to the app start screen.
        targetIntent.putExtra(EXTRA_FROM_RETENTION_REMINDER, reminder.id)
        // The last intent is the one shown; MainActivity sits below it in a cleared task.
        return arrayOf(mainIntent.apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }, targetIntent)
    }

    /** The notification title. */
    private fun buildTitle(reminder: ReminderType, context: Context): String = when (reminder) {
        ReminderType.HUMAN_SCAN -> context.getString(R.string.retention_reminder_human_scan_title)
        ReminderType.SOCIAL_FEED -> context.getString(R.string.retention_reminder_social_feed_title)
        ReminderType.POKEMON_GAMIFICATION -> context.getString(R.string.retention_reminder_gamification_20_title)
    }

    /** The notification body, supporting the [buildTitle]. */
    private fun buildMessage(reminder: ReminderType, context: Context): String = when (reminder) {
        ReminderType.HUMAN_SCAN -> context.getString(R.string.retention_reminder_human_scan_content)
        ReminderType.SOCIAL_FEED -> context.getString(R.string.retention_reminder_social_feed_content)
        ReminderType.POKEMON_GAMIFICATION -> context.getString(R.string.retention_reminder_gamification_20_content, 20.0)
    }

    // ===============================================================================
    // Receivers
    // ===============================================================================

    /**
     * Receives the alarm armed by [setAlarm]: shows the due reminder, or postpones it, and then
     * arms the alarm for the next relevant reminder, if any.
     */
    class Receiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            try {
                showReminder(context)
            } catch (e: Exception) {
                Logger.error(TAG, "Cannot handle the retention reminder alarm: $e")
                Logger.logException(e)
            }
        }

        private fun showReminder(context: Context) {
            val settings = AppSettings.getInstance()
            // The remembered pending reminder if it is still relevant, otherwise a fresh search.
            val pending = settings.pendingRetentionReminder
                ?.let { pendingId -> ReminderType.values().firstOrNull { it.id == pendingId } }
                ?.takeIf { !settings.wasRetentionReminderShown(it.id) && shouldShow(it, context, true) }
            // The fresh search passes false, so HUMAN_SCAN without a signed-in user is not picked
            // here.
            val reminder = pending ?: findRelevantReminder(context, checkReadyToPostNotification = false)

            if (reminder == null) {
                Logger.info(TAG, "Not showing any retention reminder, because none is relevant (anymore).")
                // The pending marker is cleared and no new alarm is armed.
                settings.pendingRetentionReminder = null
                return
            }

            // This early return leaves the pending marker in place, so restoreAlarm still re-arms
            // after a reboot.
            if (!NotificationPermissions.isGranted()) {
                // The alarm is not re-armed; the next schedule update re-arms it.
                Logger.info(TAG, "Not showing the ${reminder.id} retention reminder, because the notification permission is missing.")
                return
            }

            val now = System.currentTimeMillis()
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // The app is in use as the alarm fires – postpone the reminder.
            if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                Logger.info(TAG, "Postponing the ${reminder.id} retention reminder, because the app is currently in use.")
                // Measured from now, so a reminder postponed for app use comes at least a day
                // later.
                setAlarm(context, alarmManager, computeNextAlarm(fromTimestamp = now, now = now))
                return
            }

            // Outside the delivery window – postpone to the window's next start.
            val deliveryTime = clampToWindow(now)
            // clampToWindow only moves a time forward, so a later result means now lies outside
            // the delivery window.
            if (deliveryTime > now) {
                Logger.info(TAG, "Postponing the ${reminder.id} retention reminder into the next delivery window.")
                setAlarm(context, alarmManager, deliveryTime)
                return
            }

            Logger.info(TAG, "Showing the ${reminder.id} retention reminder notification.")

            // The notification is posted before the reminder is marked as shown. If posting
            // throws, onReceive logs the error and the type stays eligible.
            postNotification(context, reminder)

            // Persist "this one was shown" and when.
            settings.setRetentionReminderShown(reminder.id)
            // This feeds MIN_BREAK_BETWEEN_REMINDERS, so the next alarm is at least three days
            // after now.
            settings.lastRetentionReminderTimestamp = now
            settings.pendingRetentionReminder = null

            AnalyticsLogger(context).logReminderShown(reminder.id)

            // Arm exactly one alarm for the next relevant reminder, or none.
            val next = findRelevantReminder(context, checkReadyToPostNotification = false)
            updateBootReceiver(context, enabled = next != null)
            if (next != null) {
                settings.pendingRetentionReminder = next.id
                setAlarm(
                    context,
                    alarmManager,
                    computeNextAlarm(fromTimestamp = settings.lastAppUseTimestamp, now = now)
                )
            }
        }
    }

    /** Re-arms the alarm after a reboot/app update – no notification is shown. */
    internal class BootReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Any other action is ignored, so only these two broadcasts re-arm the alarm.
            when (intent.action) {
                Intent.ACTION_BOOT_COMPLETED,
                Intent.ACTION_MY_PACKAGE_REPLACED -> restoreSchedule(context)
            }
        }
    }
}
