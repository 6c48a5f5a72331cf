/*
 * Classifies one history entry at a time on a single background thread, either inside this
 * service's own process or directly in the caller's process when the main-process setting is on.
 * Both routes end in classifyInBackground, which submits the work to the shared single-thread
 * executor and records its Future in submitted so that cancelCurrent can drain the queue and
 * interrupt the running job. classify looks the entry up, builds an offline or online classifier,
 * stores the result on the entry and reports each outcome by a broadcast limited to this app's
 * package. A run cancelled after the classifier returns stores and broadcasts nothing. The service
 * returns START_REDELIVER_INTENT, so a run cut off by process death comes back flagged as
 * redelivered and is reported rather than retried.
 */
package com.quarinex.scanner.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import app.notification.AppSettings
import app.stats.ClassificationProcessStats
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.ai.siwalu.ModelSpec
import com.quarinex.scanner.ai.siwalu.OfflineClassifier
import com.quarinex.scanner.ai.siwalu.OnlineClassifier
import com.quarinex.scanner.exceptions.BitmapLoadingFailed
import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailed
import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailedBitmapLoading
import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailedBrokenModelFiles
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.utils.Logger
import java.io.IOException
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Classifies history entries, offline (on the downloaded model files) when the offline mode is
 * active, else online, and stores the result with the entry. It runs in its own process, or, once
 * the settings say so, in the main process without the service. Either way each request ends in
 * one broadcast (package-internal, actions prefixed `com.quarinex.catscanner`): the classification
 * finished, failed, ran out of memory, or the entry was missing. A service process killed before
 * it finished reports [BROADCAST_AUTO_RESTART] when the system restarts it.
 */
class ClassificationService : Service() {

    /**
     * Clients may bind, but the plain Handler has no message handling of its own, so messages sent
     * to this Messenger do nothing; the work is driven only by start commands.
     */
    override fun onBind(intent: Intent?): IBinder = Messenger(Handler(Looper.getMainLooper())).binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when {
            // The stop action is checked first, so a stop intent is never taken for a
            // classification request; each branch passes its own startId, so stopSelf only ends
            // the service when no newer start command has arrived.
            intent?.action == ACTION_STOP -> {
                cancelCurrent()
                stopSelf(startId)
            }
            // Redelivered: the process died before the last request finished. The inference
            // screen decides whether to ask again.
            flags and START_FLAG_REDELIVERY != 0 -> {
                ClassificationProcessStats.getInstance().incrementNumKilledBeforeFinished()
                broadcast(this, Intent(BROADCAST_AUTO_RESTART))
                stopSelf(startId)
            }
            // The done callback calls stopSelf(startId) only after the worker has finished, so the
            // service stays alive while it classifies. A missing extra gives -1, which is then
            // looked up like any other timestamp.
            intent != null -> classifyInBackground(this, intent.getLongExtra(EXTRA_TIMESTAMP, -1)) { stopSelf(startId) }
        }
        // If the process dies before stopSelf(startId) runs for this start, the system restarts
        // the service with the same intent and START_FLAG_REDELIVERY set, which the branch above
        // turns into BROADCAST_AUTO_RESTART.
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        // Interrupts the run and any queued requests in this process before the service goes away.
        cancelCurrent()
        super.onDestroy()
    }

    companion object {
        private val TAG = ClassificationService::class.java.simpleName
        private const val ACTION_STOP = "com.quarinex.catscanner.ClassificationService.ACTION_STOP"
        private const val EXTRA_TIMESTAMP = "com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP"
        private const val EXTRA_EXCEPTION = "com.quarinex.catscanner.EXTRA_CLASSIFICATION_FAILED_EXCEPTION"
        private const val BROADCAST_FINISHED = "com.quarinex.catscanner.ClassificationService.BROADCAST_CLASSIFICATION_FINISHED"
        private const val BROADCAST_FAILED = "com.quarinex.catscanner.ClassificationService.BROADCAST_CLASSIFICATION_FAILED_GENERIC"
        private const val BROADCAST_ENTRY_MISSING = "com.quarinex.catscanner.ClassificationService.BROADCAST_CLASSIFICATION_ERROR_HISTORY_ENTRY_MISSING"
        private const val BROADCAST_AUTO_RESTART = "com.quarinex.catscanner.ClassificationService.BROADCAST_AUTO_RESTART"
        private const val BROADCAST_OUT_OF_MEMORY = "com.quarinex.catscanner.BROADCAST_OUT_OF_MEMORY_ERROR"

        /** One classification at a time in this process. */
        private val worker = Executors.newSingleThreadExecutor()
        /**
         * Futures of submitted requests; finished ones are pruned on each new request, and
         * cancelCurrent empties the queue.
         */
        private val submitted = ConcurrentLinkedQueue<Future<*>>()

        /**
         * Asks for the entry to be classified; its result arrives by broadcast. False when the
         * classification process could not be started.
         */
        @JvmStatic
        fun requestClassification(entry: HistoryEntry): Boolean {
            val context = MainApp.getAppContext()
            if (AppSettings.getInstance().isMainProcessClassification) {
                // No service here: the no-op callback stands in for stopSelf, and true only means
                // the work was queued, not that it succeeded.
                classifyInBackground(context, entry.timestamp) {}
                return true
            }
            return try {
                // startService returns null when the service cannot be found, and throws
                // IllegalStateException when the app may not start services from the background.
                context.startService(Intent(context, ClassificationService::class.java).putExtra(EXTRA_TIMESTAMP, entry.timestamp)) != null
            } catch (e: IllegalStateException) {
                Logger.warn(TAG, "Could not start the classification process: $e")
                false
            } catch (e: SecurityException) {
                Logger.warn(TAG, "Could not start the classification process: $e")
                false
            }
        }

        /** Drops the classification that runs or waits, wherever it runs. */
        @JvmStatic
        fun stopClassification() {
            // Cancels in the calling process first; the service process keeps its own executor and
            // queue, which only the ACTION_STOP intent below can reach.
            cancelCurrent()
            if (!AppSettings.getInstance().isMainProcessClassification) {
                val context = MainApp.getAppContext()
                try {
                    context.startService(Intent(context, ClassificationService::class.java).setAction(ACTION_STOP))
                } catch (e: IllegalStateException) {
                    Logger.warn(TAG, "Could not reach the classification process: $e")
                }
            }
        }

        /** Ends the classification service, e.g. to free memory. */
        @JvmStatic
        fun shutDown() {
            // stopService leads to onDestroy in the service's process, which cancels whatever runs
            // there.
            cancelCurrent()
            val context = MainApp.getAppContext()
            context.stopService(Intent(context, ClassificationService::class.java))
        }

        private fun cancelCurrent() {
            // poll returns null once the queue is empty, which ends the sequence; cancel(true)
            // interrupts a running job, and a job that has not started never runs.
            generateSequence { submitted.poll() }.forEach { it.cancel(true) }
        }

        private fun classifyInBackground(context: Context, timestamp: Long, done: () -> Unit) {
            // Keeps the queue from growing with completed requests.
            submitted.removeAll { it.isDone }
            worker.submit {
                try {
                    classify(context, timestamp)
                } finally {
                    // In finally, so the service is stopped even when classify throws an Error.
                    done()
                }
            }.also { submitted.add(it) }
        }

        private fun classify(context: Context, timestamp: Long) {
            val entry = HistoryStore.getInstance().getEntry(timestamp)
            if (entry == null) {
                Logger.error(TAG, "The history entry $timestamp to classify does not exist.")
                broadcast(context, Intent(BROADCAST_ENTRY_MISSING).putExtra(EXTRA_TIMESTAMP, timestamp))
                return
            }
            // Read once, so the classifier choice and the failure mapping below agree even if the
            // setting changes during the run.
            val offline = AppSettings.getInstance().isOfflineModeActive
            try {
                val classifier = if (offline) {
                    OfflineClassifier(context.assets, ModelSpec.forInputSize299(false), ModelSpec.forInputSize299(true))
                } else {
                    OnlineClassifier()
                }
                val result = try {
                    classifier.classifyHistoryEntry(entry)
                } finally {
                    // Releases the classifier even when classification throws, before any of the
                    // catches below runs.
                    classifier.release()
                }
                // Set by cancel(true): a cancelled run leaves the entry unchanged and sends no
                // broadcast.
                if (Thread.currentThread().isInterrupted) return
                entry.setResult(result)
                entry.persist()
                Logger.info(TAG, "Classified the history entry $timestamp (offline: $offline).")
                broadcast(context, Intent(BROADCAST_FINISHED).putExtra(EXTRA_TIMESTAMP, timestamp))
            } catch (e: OutOfMemoryError) {
                Logger.error(TAG, "Out of memory while classifying: $e")
                broadcast(context, Intent(BROADCAST_OUT_OF_MEMORY))
            } catch (e: Exception) {
                // For example, an IOException while offline becomes
                // ClassificationFailedBrokenModelFiles, while online it becomes a plain
                // ClassificationFailed with false as the last argument; an existing
                // ClassificationFailed passes through unchanged.
                val failure = when (e) {
                    is ClassificationFailed -> e
                    is BitmapLoadingFailed -> ClassificationFailedBitmapLoading(e.message, e, offline)
                    // Missing or unreadable model files.
                    is IOException -> if (offline) ClassificationFailedBrokenModelFiles(e.message, e) else ClassificationFailed(e.message, e, false)
                    else -> ClassificationFailed(e.message, e, offline)
                }
                Logger.error(TAG, "The classification of the history entry $timestamp failed: $failure", e)
                // The exception travels in the intent as a Serializable extra.
                broadcast(context, Intent(BROADCAST_FAILED).putExtra(EXTRA_EXCEPTION, failure))
            }
        }

        private fun broadcast(context: Context, intent: Intent) {
            // setPackage limits delivery to receivers inside this app.
            context.sendBroadcast(intent.setPackage(context.packageName))
        }
    }
}
