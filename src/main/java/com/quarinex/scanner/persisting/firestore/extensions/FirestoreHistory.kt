/*
 * Converts history entries between the Firestore database form and the app's on-device form, and
 * uploads an entry's images to storage. Downloaded entries, from DBHistoryEntry or
 * OwnHistoryEntry, go through the private asAppHistoryEntryByPersisting. That function reuses an
 * entry already in HistoryStore when it has enough data. Otherwise it resolves the images, builds
 * and persists a new entry, then releases the store's lock for that timestamp. The reverse
 * direction builds HistoryEntryProperties from an app entry, and uploadAllImagesToFirestore sends
 * each image kind in turn, keyed by the logged-in user's id and the entry timestamp.
 */
package com.quarinex.scanner.persisting.firestore.extensions

import app.user.AuthUser
import app.feedback.Feedback
import app.resolvable.toResolvable
import com.quarinex.scanner.ai.siwalu.ClassificationRecognition
import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered
import com.quarinex.scanner.exceptions.BitmapLoadingFailed
import com.quarinex.scanner.history.HistoryEntry as AppHistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.persisting.database.entities.OwnHistoryEntry
import com.quarinex.scanner.persisting.database.entities.RecognitionResultList
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.FirestoreImageTypes.FirestoreImageKinds
import com.quarinex.scanner.persisting.firestore.FirestoreImageTypes.FirestoreImageKinds.ClassifiableImageKind
import com.quarinex.scanner.persisting.firestore.FirestoreImageTypes.FirestoreImageKinds.CroppedImageKind
import com.quarinex.scanner.persisting.firestore.FirestoreImageTypes.FirestoreImageKinds.HighQualityImageKind
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.database.asDBHistoryEntry
import com.quarinex.scanner.persisting.firestore.dbobjects.DBHistoryEntry
import com.quarinex.scanner.persisting.firestore.dbobjects.HistoryEntryProperties
import com.quarinex.scanner.persisting.firestore.resolvable.HistoryStorageImageResolvable
import com.quarinex.scanner.persisting.firestore.unitPair
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tagOf

/**
 * Converter to get a history entry saved on this device, but only
 * if the currently logged-in user is the user of the history entry (else, null is returned).
 */
suspend fun DBHistoryEntry.asAppHistoryEntryByPersisting(db: FirestoreDatabase): AppHistoryEntry? {
    // Entries whose userId differs from the current user's id yield null; with no logged-in user
    // the left side is null.
    if (AuthUser.getCurrentUser()?.id != this.userId) return null
    val feedback = this.properties.feedback.asResultFeedbackVariant()
    // A missing isPublic flag is treated as false.
    return asAppHistoryEntryByPersisting(asDBHistoryEntry(db), feedback, this.properties.isPublic ?: false)
}

/**
 * When isNothing() returns a value, the result holds only that one recognition built from it.
 * Otherwise every element of the list is mapped, so three stored recognitions give three
 * ClassificationRecognition items.
 */
fun RecognitionResultList.asAppResult() =
    ClassificationResultFiltered(
        ArrayList(isNothing()?.let {
            listOf(ClassificationRecognition(it.breedKey, it.confidence))
        } ?: this.map { ClassificationRecognition(it.breedKey, it.confidence) }))

/**
 * Missing values get defaults: an empty Feedback when there is no result feedback, 0 for an absent
 * template timestamp, and an empty recognition list when result is null.
 */
fun AppHistoryEntry.asDBProperties(db: FirestoreDatabase): HistoryEntryProperties {
    return HistoryEntryProperties(
        resultFeedback?.let { it.asResultFeedback(db).variant.asDBHistoryEntryPropertyFeedback() } ?: HistoryEntryProperties.Feedback(),
        isDeleted,
        nClassifiableImages,
        "",
        timestampOfTemplateHistoryEntry ?: 0,
        timestamp,
        true,
        isPublic,
        result?.let { res -> res.recognitions.map { HistoryEntryProperties.RecognitionEntry(HistoryEntryProperties.Recognition(it.breedKey, it.confidence)) } } ?: listOf()
    )
}

/**
 * Returns null when no user is logged in, so the caller skips that image; the key combines the
 * user id with the entry timestamp as a string.
 */
private fun imageID(
    it: AppHistoryEntry,
    db: FirestoreDatabase,
    kind: FirestoreImageKinds
): HistoryStorageImageResolvable? {
    val id = db.currentLoggedinUser()?.id ?: return null
    return HistoryStorageImageResolvable(id.unitPair(), it.timestamp.toString(), kind, db.getTaskManager())
}

/**
 * Wraps this entry as a resolvable and hands it with the database to OwnHistoryEntryResolvable.
 */
fun AppHistoryEntry.resolvableHistoryEntryFromFilesystem(database: FirestoreDatabase): ParcelableResolvable<OwnHistoryEntry> {
    return OwnHistoryEntryResolvable(this.toResolvable(), database)
}

/**
 * Uploads the high quality, cropped and classifiable images of this history entry
 * to firebase, skipping images that already exist. Waits until each upload has finished.
 */
@Throws(BitmapLoadingFailed::class)
suspend fun AppHistoryEntry.uploadAllImagesToFirestore(db: FirestoreDatabase) {
    bitmapHighQuality?.let {
        imageID(this, db, HighQualityImageKind)?.apply {
            if (this.exists()) {
                Logger.i(tagOf(this), "Skip upload of high quality images for ${timestamp} - already existing")
                // return@apply leaves only this block, so the cropped and classifiable images are
                // still handled.
                return@apply
            }
            Logger.i(tagOf(this), "Upload high quality images for ${timestamp}")
            // join waits for this upload before the next one starts; a null task from uploadImg
            // means nothing is awaited.
            uploadImg(it)?.join()
        }
    }
    bitmapCropped?.let {
        imageID(this, db, CroppedImageKind)?.apply {
            if (this.exists()) {
                Logger.i(tagOf(this), "Skip upload of cropped images for ${timestamp} - already existing")
                return@apply
            }
            Logger.i(tagOf(this), "Upload cropped images for ${timestamp}")
            uploadImg(it)?.join()
        }
    }

    val totalCount = classifiableImages.count()
    classifiableImages.forEachIndexed { index, it ->
        imageID(this, db, ClassifiableImageKind(index))?.apply {
            if (this.exists()) {
                Logger.i(tagOf(this), "Skip upload classification image ${index+1}/$totalCount for ${timestamp} - already existing")
                return@apply
            }
            Logger.i(tagOf(this), "Upload classification image ${index+1}/$totalCount for ${timestamp}")
            uploadImg(it)?.join()
        }
    }
}

/**
 * Saves the given database history entry as a history entry on this device,
 * unless an entry with enough data already exists there.
 */
private suspend fun asAppHistoryEntryByPersisting(dbHistoryEntry: com.quarinex.scanner.persisting.database.entities.HistoryEntry,
                                                  feedback: Feedback?,
                                                  isPublic: Boolean): AppHistoryEntry {

    // The timestamp is the lookup key for local entries.
    val alreadyAsHistoryEntry = HistoryStore.instance.findEntry(dbHistoryEntry.timestamp)
    if (alreadyAsHistoryEntry != null) {
        // Feedback is overwritten even when the new value is null, before deciding whether to
        // reuse the entry.
        alreadyAsHistoryEntry.resultFeedback = feedback?.asAppResultFeedback(alreadyAsHistoryEntry)
        // Entries lacking minimum data fall through and are rebuilt from the database copy.
        if (alreadyAsHistoryEntry.hasMinimumDataToStayAlive()) {
            Logger.i(tagOf(dbHistoryEntry), "Already found history entry ${alreadyAsHistoryEntry.timestamp} - skip saving")
            return alreadyAsHistoryEntry
        }
    }

    Logger.i(tagOf(dbHistoryEntry), "Saving history entry ${dbHistoryEntry.timestamp} to this device")

    // This check only logs; saving continues either way.
    if (!HistoryStore.instance.isLocked(dbHistoryEntry.timestamp)) {
        Logger.v(tagOf(dbHistoryEntry), "Trying to serialize history entry ${dbHistoryEntry.timestamp} while its lock and so probably is getting serialized")
    }

    val cropped = dbHistoryEntry.imageCropped()?.resolve()
    val highQuality = dbHistoryEntry.imageHighQuality()?.resolve()

    // The two booleans after the result record whether the high-quality and cropped images
    // resolved to non-null bitmaps.
    val entry = AppHistoryEntry(
            cropped,
            highQuality,
            dbHistoryEntry.recognitions.asAppResult(),
            highQuality != null,
            cropped != null,
            null,
            null,
            null,
            null,
            isPublic,
            dbHistoryEntry.timestamp)

    // The entry came from the remote store, so it is marked as uploaded.
    entry.markAsUploaded()
    dbHistoryEntry.imageClassifiable().forEach {
        // Classifiable images that are null or fail to resolve to a value are skipped.
        val resolvedImage = it?.resolve()
        resolvedImage?.let { image -> entry.addBitmapClassifiable(image) }
    }
    // Feedback is converted only after the entry exists, because asAppResultFeedback takes the
    // entry as its argument.
    feedback?.let { entry.resultFeedback = it.asAppResultFeedback(entry) }
    entry.unlockThisEntry()
    entry.persist()

    // A false return from unlock is only logged; the saved entry is still returned.
    if (!HistoryStore.instance.unlock(dbHistoryEntry.timestamp)) {
        Logger.v(tagOf(dbHistoryEntry), "History entry ${dbHistoryEntry.timestamp} was already unlock - probably a concurrency problem")
    }
    Logger.i(tagOf(dbHistoryEntry), "Saved history entry ${dbHistoryEntry.timestamp} to this device")
    return entry
}

suspend fun OwnHistoryEntry.asAppHistoryEntryByPersisting(): AppHistoryEntry {
    // Passes this entry's own feedback variant and isPublic flag into the shared saving path.
    return asAppHistoryEntryByPersisting(this, resultFeedback?.variant, isPublic)
}
