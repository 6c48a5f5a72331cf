/*
 * Sets up the application object that every process of the app starts with, and keeps it as a
 * static instance for code that has no Context. Every process records the instance and initializes
 * Firebase, the offline classifier labels, the Conscrypt security provider, the stats singletons
 * and ShoppingManager. Only the main process also sets up auth, activity callbacks, remote config,
 * ads, notification channels and downloads, and observes whole-app foreground and background
 * changes. The process name is looked up once and cached to decide which process this is. Firebase
 * Functions and the database are created lazily on first use.
 */
package com.quarinex.scanner

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Process
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import user.AppEnvironment
import app.user.AuthManager
import user.ImageLoader
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.quarinex.scanner.ads.AdManager
import com.quarinex.scanner.ai.siwalu.OfflineClassifier
import com.quarinex.scanner.notification.RetentionReminder
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.firestore.alivePingTask
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.services.DownloadService
import com.quarinex.scanner.shopping.ShoppingManager
import com.quarinex.scanner.utils.Logger
import app.stats.ClassificationProcessStats
import app.stats.MainProcessStats
import java.io.IOException
import java.security.Security
import org.conscrypt.Conscrypt

class MainApp : Application(), LifecycleObserver {

    companion object {

        /**
         * Set at the start of onCreate and never cleared; until then getAppContext and getApp log
         * and throw instead of returning null.
         */
        private var created: MainApp? = null
        /** Get the application context.
         * Throws a NullPointerException if the method is called before the app is initialized. */
        @JvmStatic
        fun getAppContext(): Context {
            if (created == null) {
                Logger.f(TAG, "App context requested before it was initialized")
                throw NullPointerException("App context requested before initiated")
            }
            return created!!.applicationContext
        }

        /** Get the app instance.
         * Throws a NullPointerException if the method is called before the app is initialized. */
        @JvmStatic
        fun getApp(): MainApp {
            if (created == null) {
                Logger.f(TAG, "MainApp instance requested before it was initialized")
                throw NullPointerException("MainApp requested before initiated")
            }
            return created!!
        }
        @JvmStatic
        fun getInstance(): MainApp = getApp()
        val instance: MainApp @JvmName("instance") get() = getApp()
        val app: MainApp @JvmName("app") get() = getApp()
        val appContext: Context @JvmName("appContext") get() = getAppContext()
        @JvmStatic
        fun getAppPackageName(): String = getAppContext().packageName

        val TAG = MainApp::class.java.simpleName
        private fun createDatabase() = FirestoreDatabase()
        private fun createFunctions() = FirebaseFunctions.getInstance()

        /**
         * 60 × 60 × 1000 = 3,600,000 ms; onAppForegrounded compares elapsed time against this.
         */
        private val alivePingIntervalMillis = 60 * 60 * 1000L // 1hr -> 60min -> 3600 seconds
        /**
         * Only logs whether a token arrived; the token value is never written out.
         */
        private fun logAuthToken(task: Task<InstallationTokenResult>) {
            if (task.isSuccessful && task.result != null) {
                Logger.i(TAG, "A/B auth token received")
            } else {
                Logger.i(TAG, "Unable to get FirebaseInstallation auth token")
            }
        }

        /**
         * showPremiun was read before the fetch started, so it reflects the previously activated
         * config or the defaults, not the values fetched by this call.
         */
        private fun logRemoteConfigFetch(showPremiun: Boolean, task: Task<Boolean>) {
            if (task.isSuccessful) {
                val updated = task.result
                Logger.i(TAG, "Firebase Remote Config params updated: $updated. Fetching and activating succeeded")
            } else {
                Logger.i(TAG, "Fetching Firebase Remote Config failed")
            }
            Logger.i(TAG, "Show premium activity after intro? $showPremiun")
        }
    }

    /**
     * Reading this before initRemoteConfig has run throws an UninitializedPropertyAccessException.
     * initRemoteConfig runs only in the main process, so other processes must never read it.
     */
    lateinit var remoteConfig : FirebaseRemoteConfig
        private set

    /**
     * An unknown process name yields false, so a process whose name cannot be found skips all
     * main-process setup.
     */
    fun isMainProcess() = findProcessName() != null && packageName == findProcessName()
    private fun initRemoteConfig() {
        // With a minimum fetch interval of 3600 s, fetchAndActivate below reuses cached values if
        // the last fetch is less than an hour old; "premiumTest" has no entry in the defaults map.
        remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60*60)
                .build()
        val config = remoteConfig
        config.setConfigSettingsAsync(configSettings)
        config.setDefaultsAsync(hashMapOf<String, Any>(
                "loginScreenInAppIntro" to true
        ))
        val showPremiumScreen = config.getBoolean("premiumTest")
        // Installations belong to the default FirebaseApp, which exists only when a Firebase project
        // is configured (initializeApp in onCreate found its options); without one there is no
        // token to ask for.
        if (FirebaseApp.getApps(this).isNotEmpty()) {
            val fis = FirebaseInstallations.getInstance()
            fis.getToken(false).addOnCompleteListener { logAuthToken(it) }
        }
        config.fetchAndActivate().addOnCompleteListener { logRemoteConfigFetch(showPremiumScreen, it) }
    }


    /**
     * Each is created once per process, on first access; lazy's default mode makes that creation
     * synchronized across threads.
     */
    private val functionsLazy = lazy { createFunctions() }
    private val databaseLazy = lazy { createDatabase() }
    private fun getFunctions(): FirebaseFunctions = functionsLazy.value
    fun getDatabase(): Database = databaseLazy.value
    val database: Database @JvmName("database") get() = getDatabase()
    val db: Database get() = getDatabase()


    /**
     * Cache for findProcessName; it stays null after a failed lookup, so every later call retries
     * and logs the failure again.
     */
    private var processName: String? = null
    private fun findProcessName(): String? {
        if (processName == null) {
            // Below API 28 there is no Application.getProcessName, so the running processes are
            // scanned for this pid; a null process list is treated as empty.
            if (Build.VERSION.SDK_INT < 28) {
                val pid = Process.myPid()
                val manager =
                    getSystemService(ACTIVITY_SERVICE) as ActivityManager
                for (processInfo in manager.runningAppProcesses ?: emptyList()) {
                    if (processInfo.pid == pid) {
                        processName = processInfo.processName
                        break
                    }
                }
            } else {
                processName = Application.getProcessName()
            }

            if (processName == null) {
                val processNameNotFoundException =
                    RuntimeException("Could not determine the name of the current process.")
                Logger.f(
                    TAG,
                    "Could not determine the name of the current process."
                )
                Logger.logException(processNameNotFoundException)
            }
        }
        return processName
    }

    /** Creates the default channels for notifications targeting android API 26. */
    private fun createNotificationChannels() {
        // Create channel to show notifications.
        // Only required for Android Oreo and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not add a second channel, so running
            // this on every start is harmless.
            val channelId = "fcm_default_channel"
            val channelName = getString(R.string.default_notification_channel_name)
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT),
            )
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Must come first so that later steps, such as
        // FirebaseAnalytics.getInstance(getAppContext()) below, can use the static accessors.
        created = this

        // This can leave no default FirebaseApp when no options are found, which is why
        // initRemoteConfig checks FirebaseApp.getApps.
        FirebaseApp.initializeApp(this)

        Logger.i(TAG, "Starting MainApp (${findProcessName()}).")

        try {
            // A failure is only logged; startup continues without the labels.
            OfflineClassifier.initializeLabels(assets)
        } catch (exception: IOException) {
            Logger.f(TAG, "Could not init supported breed keys: $exception")
            Logger.logException(exception)
        }

        // Position 1 is the highest priority, so later JCA lookups prefer Conscrypt over the
        // platform providers.
        Security.insertProviderAt(Conscrypt.newProvider(), 1)
        FirebaseAnalytics.getInstance(getAppContext()) // init Firebase Analytics

        // Triggers the initialization of the Singleton instance:
        MainProcessStats.getInstance()
        ClassificationProcessStats.getInstance()

        ShoppingManager.initializeSync()

        if (isMainProcess()) {
            AuthManager.initializeSync()

            registerActivityLifecycleCallbacks(ImageLoader())
            registerActivityLifecycleCallbacks(AppEnvironment())

            // The process lifecycle sends ON_START when the first activity starts and ON_STOP
            // after the last one stops, so the handlers below fire per app transition, not per
            // activity.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)

            initRemoteConfig()

            AdManager.initializeSync()

            createNotificationChannels()
            DownloadService.requestDownloadIfAppropriate()
        }
    }

    /**
     * Held only in memory, so the first foregrounding after a process start always sends a ping.
     */
    private var lastAlivePingTime: Long? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        //App in background
        Logger.v(TAG, "App is leaving the foreground to enter the background.")
        RetentionReminder.updateRetentionReminder(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        // App in foreground
        Logger.v(TAG, "App is entering the foreground.")
        RetentionReminder.updateRetentionReminder(this)

        // Check if we need to send an alive ping
        val now = System.currentTimeMillis()
        val lastPingTime = lastAlivePingTime
        // Example: ping at 10:00, foreground again at 10:30 gives 1,800,000 < 3,600,000, so no
        // ping; at 11:01 it pings and restarts the interval. The time is stored right after the
        // call, without waiting for the ping's outcome.
        if (lastPingTime == null || now - lastPingTime >= alivePingIntervalMillis) {
            getFunctions().alivePingTask()
            lastAlivePingTime = now
        }
    }
}
