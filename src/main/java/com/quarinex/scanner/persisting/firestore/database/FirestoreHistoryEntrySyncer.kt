/*
 * Synchronizes the device's history entries with a Firestore-backed remote store for the logged-in
 * user. Uploads and downloads become tasks on one task manager, tagged Upload or Download, and run
 * on the IO dispatcher in global scope. Each task first checks for a non-anonymous user and then
 * reads local entries from HistoryStore and remote entries through FirebaseHistoryEntryResolvable.
 * Progress, per-entry changes and completion are emitted on one shared flow, and the manager's
 * completion callback emits an IdleEvent.
 */
package com.quarinex.scanner.persisting.firestore.database

import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.persisting.database.DownloadResourceNotFound
import com.quarinex.scanner.persisting.database.HistoryEntrySyncer
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.entities.OwnHistoryEntry
import com.quarinex.scanner.persisting.firestore.extensions.asDBProperties
import com.quarinex.scanner.persisting.firestore.extensions.uploadAllImagesToFirestore
import com.quarinex.scanner.persisting.firestore.resolvable.FirebaseHistoryEntryResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import com.quarinex.scanner.persisting.firestore.unitPair
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tagOf
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import persisting.HistoryEvent

/**
 * This is an implementation of [HistoryEntrySyncer] based on a [FirestoreDatabase]. It emits events during a
 * synchronization (see [syncingEventFlow]).
 */
internal class FirestoreHistoryEntrySyncer(val database: FirestoreDatabase) : HistoryEntrySyncer {

    /**
     * The callback emits IdleEvent and logs. It reads eventChannel, which is initialized after
     * this field, so it must not run before construction finishes.
     */
    private val sequTaskQueue = SerialTaskManager {
        eventChannel.emit(HistoryEvent.IdleEvent)
        Logger.info(tagOf(this), "All syncing task were completed")
    }
    /**
     * With replay 0, collectors only see events emitted after they subscribe. The buffer of 64
     * lets emit continue while slow collectors lag behind.
     */
    private val eventChannel = MutableSharedFlow<HistoryEvent>(replay = 0, extraBufferCapacity = 64)

    override val taskQueue: TaskManager<*>
        get() = sequTaskQueue

    /**
     * Logs and then enqueues on the IO dispatcher. The token lets numberOfOpenJobs count Upload
     * and Download tasks separately.
     */
    private suspend inline fun <Token, T : Any> TaskManager<Token>.enqueueSyncAsync(
        syncType: Token,
        logMessage: String,
        noinline block: suspend CoroutineScope.() -> T
    ): Deferred<T> {
        Logger.info(tagOf(this@FirestoreHistoryEntrySyncer), logMessage)
        return enqueueInGlobalScopeAsync(
            context = Dispatchers.IO + CoroutineName("FirebaseSyncerCoroutine"),
            token = syncType,
            f = block
        )
    }

    /**
     * Every call returns the same shared flow, so all collectors see the same events.
     */
    override suspend fun syncingEventFlow(): Flow<HistoryEvent> {
        return eventChannel
    }

    /**
     * Read anew on each access, so a login change is seen by the next task. Each task copies it
     * into a local once.
     */
    private val currentUser get() = (database.currentLoggedinUser())

    /**
     * The remote document key is the entry's timestamp under the user's id; for example, timestamp
     * 1234 becomes the id "1234".
     */
    private fun HistoryEntry.id(userId: UserResolvable) =
        FirebaseHistoryEntryResolvable(unitPair(userId.id), timestamp.toString())

    /**
     * Whether one of these ids stands for the entry [resolvable] resolves to.
     */
    private fun List<FirebaseHistoryEntryResolvable>.anyResolvedFrom(resolvable: Any) =
        any { it.resolvesTo(resolvable) == true }

    override suspend fun cancelAllSyncProcesses() {
        super.cancelAllSyncProcesses()
    }

    override suspend fun copyLocalToRemoteAsync(
        merge: Boolean,
        ignoreExisting: Boolean,
        ids: List<String>?
    ): Job = sequTaskQueue.enqueueSyncAsync(
        syncType = HistoryEntrySyncer.SyncType.Upload,
        logMessage = "Enqueuing syncing from local task - merge: $merge, ignoreExisting: $ignoreExisting, ids: $ids"
    ) {
        // Emitted before the user check, so collectors get a summary even when the task stops
        // early.
        eventChannel.emit(HistoryEvent.SyncSummary(merge, ignoreExisting, ids))

        val logTag = tagOf(this@FirestoreHistoryEntrySyncer)
        val user = currentUser
        if (user == null) {
            Logger.info(
                logTag,
                "skip copying device's history entries to remote - merge: $merge, ignoreExisting: $ignoreExisting - no active user"
            )
            eventChannel.emit(
                HistoryEvent.ErrorWithItemsEvent(
                    ids,
                    LoginOnlyFeature("Cannot sync history entry for no user")
                )
            )
            // Ends the task normally without throwing, so the returned Job completes successfully
            // and the failure shows up only as an event.
            return@enqueueSyncAsync
        }
        if (user.isAnonymous) {
            Logger.info(logTag, "stop syncing to remote because the user is anonymous")
            eventChannel.emit(
                HistoryEvent.ErrorWithItemsEvent(
                    ids,
                    LoginOnlyFeature("Cannot sync history entry for anonymous user")
                )
            )
            return@enqueueSyncAsync
        }
        val userId = user.userID()
        Logger.info(
            logTag,
            "start copying device's history entries to remote - merge: $merge, ignoreExisting: $ignoreExisting"
        )
        val allLocalEntries = HistoryStore.instance().deserializeAllElements(false)
        val persistentEntries = allLocalEntries.filter { it.hasMinimumDataToStayAlive() }
        // A null ids means all entries, and an empty list uploads nothing. The deletion pass below
        // still compares against every persistent entry, not just the filtered ones.
        val entries = if (ids != null) {
            persistentEntries.filter { ids.contains(it.timestampAsString) }
        } else {
            persistentEntries
        }
        // This snapshot is taken before uploading, so the deletion pass works from the remote
        // state as it was at the start.
        val ownAllRemoteEntries = FirebaseHistoryEntryResolvable.loadAllEntries(userId)
        Logger.info(logTag, "Needed to upload ${entries.size} items")
        for (entry in entries) {
            // Deleted entries are skipped but stay in persistentEntries. As a result, the deletion
            // pass does not remove their remote copies.
            if (entry.isDeleted()) {
                continue
            }
            Logger.info(logTag, "Upload images for ${entry.timestamp} if needed")
            // Images are uploaded even when the data update below is skipped.
            entry.uploadAllImagesToFirestore(database)

            val id: FirebaseHistoryEntryResolvable = entry.id(userId)
            // With ignoreExisting, an entry already on the remote or flagged as uploaded keeps its
            // remote data, but it is still flagged as uploaded locally.
            if (ignoreExisting && (id.exists() || entry.wasUploaded())) {
                Logger.info(logTag, "Skip data update for ${entry.timestamp} - already existing or deleted on remote")
                // Persists only when markAsUploaded returns true.
                if (entry.markAsUploaded()) {
                    entry.persist()
                }
                continue
            }
            Logger.info(logTag, "Update data for ${entry.timestamp}")
            val data = entry.asDBProperties(database)
            id.setHistoryEntryData(data)
            eventChannel.emit(
                HistoryEvent.EntryChangedEvent(
                    entry.timestamp,
                    HistoryEvent.ChangeKind.CreatedOrUpdated
                )
            )
            if (entry.markAsUploaded()) {
                entry.persist()
            }
        }
        // Without merge, the remote mirrors the device. For example, remote ids {1,2,3} and local
        // timestamps {2,3,4} mark remote entry 1 as deleted.
        if (!merge) {
            Logger.info(logTag, "Start deleting remotes if needed")
            // Remote entries without a matching persistent local entry
            val remoteTimestampsToDelete =
                ownAllRemoteEntries.map { it.id }
                    .subtract(persistentEntries.map { it.timestamp.toString() })
            Logger.info(logTag, "Start deleting ${remoteTimestampsToDelete.size} entries on remote")
            remoteTimestampsToDelete.forEach {
                Logger.info(logTag, "Deleting $it")
                FirebaseHistoryEntryResolvable(unitPair(user.id), it).markAsDeleted()
                // The entry is already marked deleted, so a non-numeric id only skips its event.
                try {
                    eventChannel.emit(HistoryEvent.EntryRemovedEvent(it.toLong(), HistoryEvent.ChangeKind.Deleted))
                } catch (e: NumberFormatException) {
                    Logger.error(logTag, "History Entry with id $it was expected to be a number")
                }
            }
        }
        Logger.info(logTag, "All history entries were uploaded successful")
        // Completion is signalled as an ErrorWithItemsEvent whose error is null.
        eventChannel.emit(HistoryEvent.ErrorWithItemsEvent(ids, null))
    }

    override suspend fun copyRemoteToLocalAsync(
        merge: Boolean,
        ids: List<String>?
    ): Deferred<List<OwnHistoryEntry>> = sequTaskQueue.enqueueSyncAsync(
        syncType = HistoryEntrySyncer.SyncType.Download,
        logMessage = "Enqueue syncing to local task - merge: $merge - ids: $ids"
    ) {
        val logTag = tagOf(this@FirestoreHistoryEntrySyncer)
        Logger.info(logTag, "start copying remote history entries to the device - merge: $merge")
        eventChannel.emit(HistoryEvent.ItemsEvent(merge, ids))

        val user = currentUser
        if (user == null) {
            eventChannel.emit(
                HistoryEvent.ErrorEvent(
                    ids,
                    LoginOnlyFeature("Cannot sync history entry for no user")
                )
            )
            // Returns an empty list, so callers of the Deferred cannot tell a refusal from an
            // empty remote except through the event.
            return@enqueueSyncAsync emptyList()
        }
        if (user.isAnonymous) {
            Logger.info(logTag, "stop syncing to local because the user is anonymous")
            eventChannel.emit(
                HistoryEvent.ErrorEvent(
                    ids,
                    LoginOnlyFeature("Cannot sync history entry for anonymous user")
                )
            )
            return@enqueueSyncAsync emptyList()
        }

        // Stays null unless merge is set, so only merge mode deletes local entries.
        var allLocalEntriesActive: List<HistoryEntry>? = null
        if (merge) {
            // Only entries that were uploaded before are candidates for deletion, so purely local
            // entries survive.
            allLocalEntriesActive =
                HistoryStore.instance().deserializeAllElements(false).filter { it.wasUploaded() && it.hasMinimumDataToStayAlive() }
        }
        val filteredLocalEntries =
            if (ids != null) allLocalEntriesActive?.filter { ids.contains(it.timestampAsString) } else allLocalEntriesActive
        val allEntries = ids?.map { FirebaseHistoryEntryResolvable(unitPair(user.id), it) }
        // Looks up the user again instead of using user. If this returns null, nothing is removed
        // or downloaded and the result is empty.
        val allRemoteResolvables = database.currentLoggedinUser()?.loadResolvables()
        // Local entries that none of the remote resolvables resolves to
        val localEntriesToRemoveBecauseOfNotExisting =
            if (allRemoteResolvables != null && filteredLocalEntries != null) {
                // An entry is removed only when every remote resolvable answers false, so a null
                // answer keeps it. If the remote list is empty, all() is true and every candidate
                // is removed.
                filteredLocalEntries.filter { allRemoteResolvables.all { resolve -> resolve.resolvesTo(it) == false } }
            } else {
                null
            }
        // Keeps the remote resolvables that some requested id resolves to, using a strict true
        // match.
        val requestedRemoteResolvables = if (allEntries == null) {
            allRemoteResolvables
        } else allRemoteResolvables?.filter { allEntries.anyResolvedFrom(it) }
        // Local deletions happen before any download.
        localEntriesToRemoveBecauseOfNotExisting?.forEach {
            Logger.info(
                logTag,
                "Remove history entry " + it.timestampAsString + " because it was not remove remotely"
            )
            it.delete()
            eventChannel.emit(
                HistoryEvent.EntryChangedEvent(
                    entryId = it.timestamp,
                    kind = HistoryEvent.ChangeKind.Deleted
                )
            )
        }
        // Entries that resolve to null or raise DownloadResourceNotFound are dropped from the
        // result. Any other exception propagates and fails the Deferred.
        val toReturn = requestedRemoteResolvables?.mapIndexedNotNull { i, resolvable ->
            Logger.info(
                logTag,
                "Got a history entry from remote - loading it (${i + 1}/${requestedRemoteResolvables.size})"
            )
            try {
                // apply emits the change event and passes the resolved entry through unchanged as
                // the mapped value.
                resolvable.resolve()
                    ?.apply {
                        eventChannel.emit(
                            HistoryEvent.EntryChangedEvent(
                                this.timestamp,
                                HistoryEvent.ChangeKind.CreatedOrUpdated
                            )
                        )
                    }
                    ?: run {
                        Logger.info(logTag, "Could not resolve history entry $i - was null")
                        null
                    }
            } catch (e: DownloadResourceNotFound) {
                Logger.info(logTag, "Download resource not found - ignoring entry: $e")
                null
            }
        } ?: emptyList()
        Logger.info(logTag, "All history entries were downloaded successful")
        // Completion is signalled as an ErrorEvent whose error is null.
        eventChannel.emit(HistoryEvent.ErrorEvent(ids, null))
        return@enqueueSyncAsync toReturn
    }

    /**
     * Returns the token of the first running task, or null when none is running.
     */
    suspend fun currentSyncProcess() = sequTaskQueue.tokenOfCurrentRunningTasks().firstOrNull()

    override suspend fun numberOfOpenJobs() = super.numberOfOpenJobs()
    override suspend fun numberOfOpenDownloadJobs() =
        sequTaskQueue.numberOfOpenJobs(HistoryEntrySyncer.SyncType.Download)

    /**
     * Counts only tasks enqueued with the Upload token.
     */
    suspend fun numberOfOpenUploadJobs() =
        sequTaskQueue.numberOfOpenJobs(HistoryEntrySyncer.SyncType.Upload)

    /**
     * Returns false with no user. With open jobs it returns true. With zero open jobs it returns
     * true only when the remote check reports the entries as not synced. Anonymous users are not
     * treated specially here.
     */
    override suspend fun isSyncStillInProgress(): Boolean {
        val user = currentUser
        return if (user == null) {
            false
        } else when {
            sequTaskQueue.numberOfOpenJobs(null) == 0 -> {
                if (FirebaseHistoryEntryResolvable.entriesAreSyncedWithRemote(user.userID())) {
                    false
                } else {
                    true
                }
            }
            else -> true
        }
    }
}
