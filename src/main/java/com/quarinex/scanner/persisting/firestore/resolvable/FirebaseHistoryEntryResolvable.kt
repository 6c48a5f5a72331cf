/*
 * A Firestore-backed handle to one history entry of one user, named by the user id string and an
 * entry id that also serves as the entry's timestamp string. Companion functions query the user's
 * history collection for entries whose deleted flag is false, either to report sync state or to
 * turn each document into a DBHistoryEntry. Instance methods write through the document reference
 * built by HistoryEntryPaths. Permission and offline Firestore failures become
 * InvalidPermissionForUpdate and IsOfflineError, and other failures are rethrown. The handle is
 * Parcelable and stores only its two strings, so an unparcelled copy points at the same document.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import android.os.Parcel
import android.os.Parcelable

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.SetOptions
import com.quarinex.scanner.persisting.database.InvalidPermissionForUpdate
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.database.entities.HistoryEntryEntityId
import com.quarinex.scanner.persisting.firestore.HistoryEntryPaths
import com.quarinex.scanner.persisting.firestore.unitPair
import com.quarinex.scanner.persisting.firestore.dbobjects.DBHistoryEntry
import com.quarinex.scanner.persisting.firestore.dbobjects.HistoryEntryProperties
import com.quarinex.scanner.persisting.firestore.extensions.isOfflineError
import com.quarinex.scanner.persisting.firestore.extensions.isPermissionError
import com.quarinex.scanner.persisting.firestore.extensions.isSyncedWithRemote

import kotlinx.coroutines.tasks.await

/**
 * Only user.second is read directly. The whole pair is passed on to HistoryEntryPaths and
 * DBHistoryEntry, and unparcelling rebuilds the first half as Unit.
 */
class FirebaseHistoryEntryResolvable(val user: Pair<Unit, String>, val id: String) :
    FirebaseObjectResolvable<HistoryEntryProperties, DBHistoryEntry>,
    HistoryEntryEntityId {

    companion object {
        /**
         * Runs the same filtered query as loadAllEntries, so the answer covers only entries not
         * marked deleted.
         */
        suspend fun entriesAreSyncedWithRemote(userKey: UserResolvable): Boolean {
            val u = unitPair(userKey.id)
            val ref = HistoryEntryPaths.collectionReference(u)
            return historyEntries(ref).isSyncedWithRemote()
        }

        /**
         * The list follows the snapshot's document order, and an empty collection yields an empty
         * list.
         */
        suspend fun loadAllEntries(userId: UserResolvable) : List<DBHistoryEntry> {
            val user = unitPair(userId.id)
            val ref = HistoryEntryPaths.collectionReference(
                user
            )
            val q = historyEntries(ref)
            return q.documents.map {
                val properties = toObjectOrError(it, HistoryEntryProperties::class.java)
                // The document id serves as the entry's timestamp string, matching the id used by
                // dbDocument.
                val timestampString = it.id
                DBHistoryEntry(user, timestampString, properties)
            }
        }

        // Loads all entries of the collection that are not marked as deleted.
        private suspend fun historyEntries(ref: CollectionReference) : QuerySnapshot {
            // Documents that lack the deleted field don't match a Firestore equality filter, so
            // they are left out along with deleted ones.
            val query = ref
                .whereEqualTo(HistoryEntryProperties.HistoryEntryFieldNames.IS_DELETED, false)
            // await suspends until the query task completes and throws the task's exception if it
            // failed.
            return query.get().await()
        }

        @JvmField val CREATOR: Parcelable.Creator<FirebaseHistoryEntryResolvable> =
            HistoryEntryCreator()
    }

    /**
     * Recomputed on every access from user and id, so every write below targets the same path that
     * the parcelled strings rebuild.
     */
    override val dbDocument: DocumentReference
        get() = HistoryEntryPaths.documentReference(user, id)
    override val targetPropertyClass: Class<HistoryEntryProperties>
        get() = HistoryEntryProperties::class.java

    override fun propertiesToObject(prop: HistoryEntryProperties): DBHistoryEntry {
        return DBHistoryEntry(user, id, prop)
    }

    override fun resolvesTo(obj: Any): Boolean? {
        return matchOther(obj)
    }

    override val userId: String
        get() = user.second
    override val timestampString: String
        get() = id

    /**
     * Marks this history entry as deleted in the Firestore database.
     * This won't delete the entry from Firestore, but only set the corresponding
     * value of the history entry.
     * @throws InvalidPermissionForUpdate if the user does not have the permission to update this entry.
     * @throws IsOfflineError if the client is offline.
     */
    suspend fun markAsDeleted() {
        try {
            // update changes only this one field and, unlike set, fails when the document does not
            // exist.
            dbDocument.update(
                HistoryEntryProperties.HistoryEntryFieldNames.IS_DELETED, true
            ).await()
        } catch (e: FirebaseFirestoreException) {
            // The permission check comes first, so an exception matching both checks is reported
            // as a permission error.
            if (e.isPermissionError()) {
                throw InvalidPermissionForUpdate("Cannot mark history entry ($user, $id) as deleted: $e")
            }
            if (e.isOfflineError()) {
                throw IsOfflineError("Cannot mark history entry ($user, $id) as deleted - client is offline: $e")
            }
            throw e
        }
    }

    /**
     * Uses the same update and error mapping as markAsDeleted. Nothing in this class writes the
     * flag back to false.
     */
    suspend fun markAsPublic() {
        try {
            dbDocument.update(
                HistoryEntryProperties.HistoryEntryFieldNames.IS_PUBLIC, true
            ).await()
        } catch (e: FirebaseFirestoreException) {
            if (e.isPermissionError()) {
                throw InvalidPermissionForUpdate("Cannot mark history entry ($user, $id) as public: $e")
            }
            if (e.isOfflineError()) {
                throw IsOfflineError("Cannot mark history entry ($user, $id) as public - client is offline: $e")
            }
            throw e
        }
    }

    suspend fun setHistoryEntryData(properties: HistoryEntryProperties) {
        try {
            // With mergeFields, only the listed fields are copied from properties, other stored
            // fields stay untouched, and a missing document is created.
            dbDocument.set(
                properties, SetOptions.mergeFields(HistoryEntryProperties.MergeFields.FIELDS_FOR_MERGING)
            ).await()
        } catch (e: FirebaseFirestoreException) {
            if (e.isPermissionError()) {
                throw InvalidPermissionForUpdate("Cannot update history entry ($user, $id): $e")
            }
            if (e.isOfflineError()) {
                throw IsOfflineError("Cannot update history entry ($user, $id) - client is offline: $e")
            }
            throw e
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The Unit half of the pair holds nothing, so only the strings are written.
        dest.writeString(user.second)
        dest.writeString(id)
    }

    class HistoryEntryCreator : Parcelable.Creator<FirebaseHistoryEntryResolvable> {
        /**
         * Reads fields in the same order writeToParcel writes them, the user id string
         * first and then the id string; changing one side alone breaks unparcelling.
         */
        override fun createFromParcel(src: Parcel): FirebaseHistoryEntryResolvable {
            // The !! throws NullPointerException if the parcel yields a null string.
            val user = Pair(Unit, src.readString()!!)
            val id = src.readString()!!
            return FirebaseHistoryEntryResolvable(user, id)
        }

        override fun newArray(size: Int): Array<FirebaseHistoryEntryResolvable?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0
}
