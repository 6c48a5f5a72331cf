package com.quarinex.scanner.persisting.database

import com.google.android.gms.tasks.Task
import com.quarinex.scanner.persisting.database.entities.OwnHistoryEntry
import com.quarinex.scanner.persisting.firestore.database.TaskManager
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.tasks.asTask
import persisting.HistoryEvent

/**
 * Copies the history entries of this device (the HistoryStore) to the signed-in user's remote
 * history and back. Every copy is a task of [taskQueue], tagged with its [SyncType]; the tasks run
 * one after another.
 */
interface HistoryEntrySyncer {

    enum class SyncType {
        Upload,
        Download
    }

    val taskQueue: TaskManager<*>

    /** The events of the sync tasks while they run. */
    suspend fun syncingEventFlow(): Flow<HistoryEvent>

    /**
     * Uploads the local entries (all, or those whose timestamp string is in [ids]) with their images.
     * With [ignoreExisting], entries already on the remote keep their remote data. Without [merge],
     * remote entries that this device does not hold are marked deleted.
     */
    suspend fun copyLocalToRemoteAsync(merge: Boolean, ignoreExisting: Boolean, ids: List<String>?): Job

    /**
     * Downloads the remote entries (all, or those in [ids]) into the local store. With [merge],
     * local entries uploaded earlier that the remote no longer holds are deleted.
     */
    suspend fun copyRemoteToLocalAsync(merge: Boolean, ids: List<String>?): Deferred<List<OwnHistoryEntry>>

    /** [copyLocalToRemoteAsync] for callers outside coroutines: the task completes once the upload has run. */
    @OptIn(DelicateCoroutinesApi::class)
    fun copyLocalToRemoteTask(merge: Boolean, ignoreExisting: Boolean, ids: List<String>?): Task<Unit> =
        GlobalScope.async { copyLocalToRemoteAsync(merge, ignoreExisting, ids).join() }.asTask()

    /** Cancels the running sync task and drops the queued ones. */
    suspend fun cancelAllSyncProcesses() = taskQueue.cancelAll()

    /** The number of queued and running sync tasks of both kinds. */
    suspend fun numberOfOpenJobs(): Int = taskQueue.numberOfOpenJobs(null)

    suspend fun numberOfOpenDownloadJobs(): Int

    /** Whether a sync task is open or the remote history still has writes that did not reach the server. */
    suspend fun isSyncStillInProgress(): Boolean
}
