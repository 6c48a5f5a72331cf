/*
 * Downloads the offline-data archive on one worker thread, resuming from a partial file it keeps,
 * then unzips the model files and records the data's key in the settings. Callers use the
 * companion's request functions, which send start commands; onStartCommand hands them to
 * startDownload or stop. stop either sets stopRequest, which the fetch loop checks before every
 * read, or, when nothing runs, pauses, cancels or deletes directly. The companion holds the shared
 * state: worker is only touched under the companion's monitor, while state, stopRequest and
 * extractingKey are volatile and read without it. Each broadcast is limited to this app and
 * carries a running "download-N" id.
 */
package com.quarinex.scanner.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.notification.AppSettings
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.NetworkUtils
import download.DownloadProgress
import download.DownloadState
import net.lingala.zip4j.ZipFile
import offline.OfflineDataInfo
import offlinedataserver.OfflineDataServer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the offline data (the archive of the offline classifier's model files) from the
 * download server, unpacks it where the classifier reads the models, and reports each step to the
 * app by the broadcasts [BROADCAST_PREFIX]*. A paused or failed download resumes where it stopped.
 *
 * The server's base URL is the system property [SERVER_URL_PROPERTY]; unset, the local replacement
 * (offlinedataserver.OfflineDataServer) is started.
 */
class DownloadService : Service() {

    /**
     * The service is driven by start commands only.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_DOWNLOAD -> startDownload()
            ACTION_PAUSE -> stop(StopRequest.PAUSE)
            ACTION_CANCEL_OR_DELETE -> stop(StopRequest.CANCEL)
        }
        // After a kill the service is not restarted; the partial file stays, and the next download
        // continues from its length.
        return START_NOT_STICKY
    }

    private fun startDownload() {
        // Holding the companion monitor makes the check and set of worker atomic with stop and
        // with the reset in download's finally, so a second download request while one runs is
        // ignored.
        synchronized(Companion) {
            if (worker != null) return
            // Clears a pause or cancel left by the previous run, which would otherwise stop the
            // new one at its first read.
            stopRequest = null
            worker = Thread({ download(OfflineDataInfo.getDesiredOfflineDataInfo()) }, "OfflineDataDownload").also { it.start() }
        }
    }

    private fun stop(request: StopRequest) {
        synchronized(Companion) {
            // A running worker acts on the request itself at its next read, so only the flag is
            // set here.
            if (worker != null) {
                stopRequest = request
                return
            }
            // With no worker, a pause only repeats the paused broadcast; state and the service are
            // left as they are.
            if (request == StopRequest.PAUSE) {
                broadcast(this, BROADCAST_PAUSED)
                return
            }
            // Nothing runs: a cancel drops the partial download, or deletes the unpacked data.
            val info = OfflineDataInfo.getDesiredOfflineDataInfo()
            val partial = partialFile(this, info)
            // A partial file means a paused or failed download, which a cancel drops; without one,
            // the request deletes the unpacked files of the desired data.
            if (partial.exists()) {
                partial.delete()
                state = DownloadState.NOT_STARTED
                broadcast(this, BROADCAST_CANCELLED)
            } else {
                // A file that does not exist is skipped without error, and BROADCAST_DELETED is
                // still sent.
                info.files.forEach { it.delete() }
                Logger.i(TAG, "Deleted the offline data ${info.key}.")
                broadcast(this, BROADCAST_DELETED)
            }
            stopSelf()
        }
    }

    private fun download(info: OfflineDataInfo) {
        val partial = partialFile(this, info)
        try {
            state = DownloadState.RUNNING
            broadcast(this, BROADCAST_STARTED_OR_RESUMED)
            // fetch has already set the state and broadcast a pause or cancel; the finally below
            // still frees the worker slot.
            if (!fetch(info, partial)) return

            broadcast(this, BROADCAST_DOWNLOADED_BUT_NOT_EXTRACTED)
            // Marks the extraction phase: a failure from here on deletes the archive, whereas a
            // failure during fetch keeps the partial file for resuming.
            extractingKey = info.key
            ZipFile(partial).use { archive ->
                for (file in info.files) {
                    file.parentFile?.mkdirs()
                    // Each target file is taken from the archive entry with the same name and
                    // unpacked into that file's own folder.
                    archive.extractFile(file.name, file.parent)
                }
            }
            partial.delete()
            // The key is recorded only once every file has been extracted.
            AppSettings.getInstance().setCurrentOfflineDataKey(info.key)
            extractingKey = null
            state = DownloadState.NOT_STARTED
            Logger.i(TAG, "The offline data ${info.key} is ready.")
            broadcast(this, BROADCAST_DOWNLOADED_AND_EXTRACTED)
        } catch (e: Exception) {
            Logger.error(TAG, "Downloading the offline data ${info.key} failed.", e)
            if (extractingKey != null) partial.delete()
            extractingKey = null
            state = DownloadState.FAILED
            broadcast(this, BROADCAST_ERROR)
        } finally {
            // Cleared under the monitor so that a later startDownload can start a new worker;
            // stopSelf() without an id stops the service whatever commands came after.
            synchronized(Companion) { worker = null }
            stopSelf()
        }
    }

    /**
     * Fetches the archive into [partial], continuing after the bytes it already holds. Returns
     * false when a pause or cancel stopped it.
     */
    private fun fetch(info: OfflineDataInfo, partial: File): Boolean {
        partial.parentFile?.mkdirs()
        // The base URL is expected to end in '/', so the archive name is simply appended.
        val connection = URL(serverUrl() + info.archiveName).openConnection() as HttpURLConnection
        connection.readTimeout = READ_TIMEOUT_MS
        try {
            val offset = partial.length()
            // Asks for the rest of the file, e.g. "bytes=4000000-" after 4,000,000 bytes already
            // saved.
            if (offset > 0) connection.setRequestProperty("Range", "bytes=$offset-")
            // 206 means the server honoured the range, so the file is appended to; 200 means the
            // whole file is coming, and the stream below truncates the partial file and starts
            // from zero.
            val resumed = connection.responseCode == HttpURLConnection.HTTP_PARTIAL
            if (!resumed && connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("The download server answered ${connection.responseCode} for ${info.archiveName}")
            }
            var downloaded = if (resumed) offset else 0L
            // For example, resuming at 4,000,000 with a Content-Length of 6,000,000 gives a total
            // of 10,000,000.
            val total = downloaded + connection.contentLengthLong
            // Starting at 0 makes the first chunk always report progress.
            var lastReport = 0L
            connection.inputStream.use { input ->
                FileOutputStream(partial, resumed).use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        // Checked before each read, so a pause or cancel takes effect after at
                        // most one read, which can wait up to READ_TIMEOUT_MS.
                        when (stopRequest) {
                            StopRequest.PAUSE -> {
                                // The partial file is kept, and leaving the block closes both
                                // streams and disconnects.
                                state = DownloadState.PAUSED
                                broadcast(this, BROADCAST_PAUSED)
                                return false
                            }
                            StopRequest.CANCEL -> {
                                // The file is closed before it is deleted, since this stream still
                                // holds it open.
                                output.close()
                                partial.delete()
                                state = DownloadState.NOT_STARTED
                                broadcast(this, BROADCAST_CANCELLED)
                                return false
                            }
                            null -> {}
                        }
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        val now = System.currentTimeMillis()
                        // Progress goes out at most once per 100 ms, plus once when the last byte
                        // arrives, e.g. 10,000,000 of 10,000,000.
                        if (now - lastReport >= PROGRESS_INTERVAL_MS || downloaded == total) {
                            lastReport = now
                            broadcast(this, BROADCAST_PROGRESS, DownloadProgress(downloaded, total))
                        }
                    }
                }
            }
            // True once the server closes the stream.
            return true
        } finally {
            connection.disconnect()
        }
    }

    private enum class StopRequest { PAUSE, CANCEL }

    companion object {
        private val TAG = DownloadService::class.java.simpleName

        /** The system property with the download server's base URL (ending in '/'). */
        const val SERVER_URL_PROPERTY = "scanner.offlinedata.url"

        private const val ACTION_DOWNLOAD = "com.quarinex.catscanner.DownloadService.ACTION_DOWNLOAD"
        private const val ACTION_PAUSE = "com.quarinex.catscanner.DownloadService.ACTION_PAUSE"
        private const val ACTION_CANCEL_OR_DELETE = "com.quarinex.catscanner.DownloadService.ACTION_CANCEL_OR_DELETE"

        const val BROADCAST_PREFIX = "com.quarinex.catscanner.DownloadService."
        const val BROADCAST_STARTED_OR_RESUMED = BROADCAST_PREFIX + "BROADCAST_OFFLINE_DATA_DOWNLOAD_STARTED_OR_RESUMED"
        const val BROADCAST_PAUSED = BROADCAST_PREFIX + "BROADCAST_OFFLINE_DATA_DOWNLOAD_PAUSED"
        const val BROADCAST_CANCELLED = BROADCAST_PREFIX + "BROADCAST_OFFLINE_DATA_DOWNLOAD_CANCELLED"
        const val BROADCAST_DELETED = BROADCAST_PREFIX + "BROADCAST_OFFLINE_DATA_DELETED"
        const val BROADCAST_ERROR = BROADCAST_PREFIX + "BROADCAST_OFFLINE_DATA_DOWNLOAD_ERROR"
        const val BROADCAST_PROGRESS = BROADCAST_PREFIX + "BROADCAST_OFFLINE_DATA_DOWNLOAD_PROGRESS"
        const val BROADCAST_DOWNLOADED_BUT_NOT_EXTRACTED = BROADCAST_PREFIX + "BROADCAST_OFFLINE_DATA_DOWNLOADED_BUT_NOT_EXTRACTED"
        const val BROADCAST_DOWNLOADED_AND_EXTRACTED = BROADCAST_PREFIX + "BROADCAST_OFFLINE_DATA_DOWNLOADED_AND_EXTRACTED"
        const val BROADCAST_POSTPONED_BAD_INTERNET = BROADCAST_PREFIX + "BROADCAST_OFFLINE_DATA_DOWNLOAD_POSTPONED_BAD_INTERNET"
        const val EXTRA_DOWNLOAD_PROGRESS = BROADCAST_PREFIX + "EXTRA_DOWNLOAD_PROGRESS"
        const val EXTRA_INTENT_ID = "com.quarinex.catscanner.EXTRA_INTENT_ID"

        private const val PROGRESS_INTERVAL_MS = 100L

        private const val READ_TIMEOUT_MS = 30_000

        /**
         * Volatile because the worker writes it while other threads read it through
         * getDownloadStatus.
         */
        @Volatile
        private var state = DownloadState.NOT_STARTED

        /**
         * Written by stop on the main thread and read by the worker's loop without a lock, so
         * volatile makes the request visible there.
         */
        @Volatile
        private var stopRequest: StopRequest? = null

        private var worker: Thread? = null

        /**
         * Guarded by the companion's monitor in broadcast; that is the same monitor stop holds, so
         * broadcasting from within stop re-enters it.
         */
        private var broadcastCount = 0

        /** The key of the offline data being unpacked right now, if any. */
        @Volatile
        @JvmStatic
        var extractingKey: String? = null
            private set

        @JvmStatic
        fun getDownloadStatus(): DownloadState = state

        /**
         * Starts (or resumes) the download of the offline data when offline mode is on and the data
         * is missing. With "Wi-Fi only" set and no Wi-Fi, or with no internet, the download is
         * postponed and [BROADCAST_POSTPONED_BAD_INTERNET] tells so.
         */
        @JvmStatic
        fun requestDownloadIfAppropriate() {
            val context = MainApp.getAppContext()
            val settings = AppSettings.getInstance()
            // Nothing to do when offline mode is off, the desired data is already there, or a
            // download runs in this process.
            if (!settings.isOfflineModeActive || OfflineDataInfo.getDesiredOfflineDataInfo().isAvailable
                || state == DownloadState.RUNNING) {
                return
            }
            // No internet, or Wi-Fi only is set without Wi-Fi: the download waits, and listeners
            // are told why.
            if (!NetworkUtils.isOnline(context) || (settings.isDownloadWithWifiOnly && !NetworkUtils.isWifiConnected(context))) {
                Logger.i(TAG, "Postponing the offline data download until a suitable connection is available.")
                broadcast(context, BROADCAST_POSTPONED_BAD_INTERNET)
                return
            }
            request(ACTION_DOWNLOAD)
        }

        @JvmStatic
        fun requestPauseDownload() = request(ACTION_PAUSE)

        /** Cancels a running or paused download, or else deletes the downloaded offline data. */
        @JvmStatic
        fun requestCancelOrDelete() = request(ACTION_CANCEL_OR_DELETE)

        private fun request(action: String) {
            val context = MainApp.getAppContext()
            context.startService(Intent(context, DownloadService::class.java).setAction(action))
        }

        /**
         * Synchronized so the property check and the start of the local server run for one caller
         * at a time.
         */
        @Synchronized
        private fun serverUrl(): String =
            System.getProperty(SERVER_URL_PROPERTY) ?: OfflineDataServer.startForApp().baseUrl()

        /**
         * Keyed by archive name, so each archive has its own partial file under filesDir.
         */
        private fun partialFile(context: Context, info: OfflineDataInfo) =
            File(context.filesDir, "offline-data-download/" + info.archiveName)

        private fun broadcast(context: Context, action: String, progress: DownloadProgress? = null) {
            val intent = Intent(action).setPackage(context.packageName)
                .putExtra(EXTRA_INTENT_ID, "download-" + synchronized(this) { ++broadcastCount })
            if (progress != null) intent.putExtra(EXTRA_DOWNLOAD_PROGRESS, progress)
            context.sendBroadcast(intent)
        }
    }
}
