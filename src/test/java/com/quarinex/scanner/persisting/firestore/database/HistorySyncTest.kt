/*
 * Exercises the syncer that moves history entries between the local HistoryStore and the signed-in
 * user's remote documents and stored images. Each test builds finished entries with localEntry,
 * then either pushes them with upload or pulls them with copyRemoteToLocalAsync. It then reads the
 * outcome from the remote document through remote or from the local store. eventsOf collects the
 * syncer's event flow around one sync run, up to a chosen closing event. Any test that calls
 * remote must sign in first, because uid dereferences the logged-in user with !!.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.user.AuthUser
import app.user.signInAs
import com.google.firebase.auth.FirebaseAuth
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.HistoryActivity
import com.quarinex.scanner.adapter.HistoryAdapter
import com.quarinex.scanner.ai.siwalu.ClassificationRecognition
import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.firestore.FirestoreImageTypes
import com.quarinex.scanner.persisting.firestore.FirestoreImageTypes.FirestoreImageKinds.CroppedImageKind
import com.quarinex.scanner.persisting.firestore.HistoryEntryPaths
import com.quarinex.scanner.persisting.firestore.dbobjects.HistoryEntryProperties
import com.quarinex.scanner.persisting.firestore.unitPair
import com.quarinex.scanner.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import media.ImageInput
import media.InputImageOrVideo
import media.InputSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import persisting.HistoryEvent
import java.io.File

/** The history sync between the local history and the user's remote history (Firestore and Storage). */
@RunWith(RobolectricTestRunner::class)
class HistorySyncTest {

    /**
     * These are getters, not stored values, so each access reads the syncer, store and user from
     * the app's current singletons.
     */
    private val syncer get() = MainApp.getInstance().database.historyEntrySyncer
    private val store get() = HistoryStore.getInstance()
    /**
     * This throws a NullPointerException when nobody is logged in.
     */
    private val uid get() = MainApp.getInstance().database.currentLoggedinUser()!!.id

    /**
     * Starts an email sign-in, then idles the main looper so that work posted there runs before
     * the current user is read.
     */
    private fun signIn() {
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("sync@test.example", "secret")
        ShadowLooper.idleMainLooper()
        // The comparison with false is true both when there is no current user and when the
        // current one is anonymous, so AuthUser is logged in in both cases.
        if (AuthUser.getCurrentUser()?.isAnonymous != false) AuthUser.login(AuthUser(auth.currentUser!!))
    }

    /** A finished scan of this device. */
    private fun localEntry(): HistoryEntry {
        // The entry has one camera image input, and the same 16x16 bitmap fills the classifiable,
        // cropped and high-quality slots, so the remote document is expected to count one
        // classifiable image.
        val entry = HistoryEntry(arrayOf<InputImageOrVideo>(ImageInput(Uri.parse("content://media/1"), InputSource.CAMERA)))
        val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
        entry.addBitmapClassifiable(bitmap)
        entry.setBitmapCropped(bitmap)
        entry.setBitmapHighQuality(bitmap)
        // A single recognition gives the entry a result, which the sync-down test checks with
        // hasResult.
        entry.result = ClassificationResultFiltered(arrayListOf(ClassificationRecognition("bengal", 0.9)))
        // The entry is saved to the store and then unlocked before any test syncs it.
        entry.persist()
        entry.unlockThisEntry()
        return entry
    }

    /**
     * Reads the remote document keyed by the user's id and the entry's timestamp string. For a
     * missing document, the snapshot's get returns null.
     */
    private fun remote(entry: HistoryEntry) = runBlocking {
        HistoryEntryPaths.documentReference(unitPair(uid), entry.timestampAsString).get().await()
    }

    /**
     * join waits for the copy-up to finish but does not rethrow a failure. Tests therefore judge
     * the result by remote state, local state or events.
     */
    private fun upload(merge: Boolean, ignoreExisting: Boolean) = runBlocking {
        syncer.copyLocalToRemoteAsync(merge, ignoreExisting, null).join()
    }

    /** The events of the sync task that [run] starts, up to the one [isLast] picks. */
    private fun eventsOf(isLast: (HistoryEvent) -> Boolean, run: suspend () -> Unit): List<HistoryEvent> = runBlocking {
        // A coroutine on the Unconfined dispatcher runs at once up to its first suspension. The
        // collector is therefore subscribed before run starts the sync and cannot miss the early
        // events.
        val events = async(Dispatchers.Unconfined) {
            // transformWhile emits each event before testing it, so the closing event that isLast
            // picks is included in the list and also ends the collection.
            syncer.syncingEventFlow().transformWhile { emit(it); !isLast(it) }.toList()
        }
        run()
        // If the closing event never arrives, the wait times out after 10 seconds with a
        // TimeoutCancellationException, and the test fails.
        withTimeout(10_000) { events.await() }
    }

    /**
     * One merged upload is expected to leave a live remote document with one classifiable image
     * and a stored cropped image, and to mark the local entry as uploaded.
     */
    @Test
    fun syncUpCopiesEntriesAndImages() {
        signIn()
        val entry = localEntry()

        upload(merge = true, ignoreExisting = false)

        val document = remote(entry)
        assertEquals(false, document.get("isDeleted"))
        assertEquals(1, (document.get("nClassifiableImages") as Number).toInt())
        // Fetching metadata throws when the cropped image object is absent, so this line asserts
        // that it exists.
        runBlocking { FirestoreImageTypes.storageRef(Triple(uid, entry.timestampAsString, CroppedImageKind)).metadata.await() }
        assertTrue(store.getEntry(entry.timestamp)!!.wasUploaded())
    }

    /**
     * A local delete reaches the remote side only through a non-merging upload. The merge run
     * leaves isDeleted false, while the replacing run sets it to true and leaves the kept entry
     * alone.
     */
    @Test
    fun onlyReplacingMarksEntriesDeletedHereAsDeletedRemotely() {
        signIn()
        val kept = localEntry()
        val deletedHere = localEntry()
        upload(merge = true, ignoreExisting = false)
        deletedHere.delete()

        upload(merge = true, ignoreExisting = false)
        assertEquals(false, remote(deletedHere).get("isDeleted"))

        upload(merge = false, ignoreExisting = false)
        assertEquals(true, remote(deletedHere).get("isDeleted"))
        assertEquals(false, remote(kept).get("isDeleted"))
    }

    @Test
    fun ignoreExistingKeepsTheRemoteData() {
        signIn()
        val entry = localEntry()
        runBlocking {
            HistoryEntryPaths.documentReference(unitPair(uid), entry.timestampAsString)
                .set(HistoryEntryProperties(nClassifiableImages = 7, timestamp = entry.timestamp)).await()
        }

        upload(merge = true, ignoreExisting = true)

        // Seven is the value written beforehand, not the local count of one, which shows the
        // existing document was kept.
        assertEquals(7, (remote(entry).get("nClassifiableImages") as Number).toInt())
        assertTrue(store.getEntry(entry.timestamp)!!.wasUploaded())
    }

    /**
     * With nobody signed in, the upload is expected to end in an ErrorWithItemsEvent caused by
     * LoginOnlyFeature, and the entry stays unmarked. Since uid would throw here, only events and
     * the local store are checked.
     */
    @Test
    fun withoutASignedInUserTheUploadFails() {
        val entry = localEntry()

        val events = eventsOf({ it is HistoryEvent.ErrorWithItemsEvent }) {
            syncer.copyLocalToRemoteAsync(true, false, null).join()
        }

        assertTrue((events.last() as HistoryEvent.ErrorWithItemsEvent).cause is LoginOnlyFeature)
        assertFalse(store.getEntry(entry.timestamp)!!.wasUploaded())
    }

    @Test
    fun syncDownStoresRemoteEntriesAndRemovesTheOnesGoneRemotely() {
        signIn()
        val onRemote = localEntry()
        upload(merge = true, ignoreExisting = false)
        onRemote.delete()
        val goneRemotely = localEntry()
        // Marking the entry as uploaded without uploading it makes it look like an entry that was
        // removed remotely, so sync down is expected to drop it.
        goneRemotely.markAsUploaded()
        goneRemotely.persist()

        // An ErrorEvent closes the run even on success, which is why its cause is later asserted
        // to be null.
        val events = eventsOf({ it is HistoryEvent.ErrorEvent }) { syncer.copyRemoteToLocalAsync(true, null).await() }

        // The restored entry is found under the original timestamp, the same key the remote
        // document was written with.
        val restored = store.getEntry(onRemote.timestamp)!!
        assertEquals(1, restored.nClassifiableImages)
        assertTrue(restored.isBitmapCroppedAvailable && restored.hasResult())
        assertTrue(store.getAllEntries().contains(restored))
        assertNull(store.getEntry(goneRemotely.timestamp))
        // The progress bar shows on the items event and hides on the closing error event (no error).
        assertTrue(events.any { it is HistoryEvent.ItemsEvent })
        assertTrue(events.any { it is HistoryEvent.EntryChangedEvent && it.entryId == onRemote.timestamp })
        assertNull((events.last() as HistoryEvent.ErrorEvent).cause)
    }

    /**
     * Simulates a second device. Two entries are uploaded under one account, the local history
     * files are removed, and the same account signs in again. The history screen must then list
     * both entries, newest first, once syncing ends.
     */
    @Test
    fun theHistoryScreenBringsDownTheScansOfTheSignedInAccount() {
        signInAs("sync@test.example")
        val uploaded = listOf(localEntry(), localEntry())
        upload(merge = true, ignoreExisting = false)
        FirebaseAuth.getInstance().signOut()
        // Another device: no local history, and the same account signs in.
        File(MainApp.getAppContext().filesDir, "history").deleteRecursively()
        signInAs("sync@test.example")

        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()

        val list = history.findViewById<RecyclerView>(R.id.entries)
        // Both conditions are polled together, so the list is checked only after the syncing
        // progress bar is gone.
        waitFor { list.adapter!!.itemCount == 2 && history.findViewById<View>(R.id.progress_bar_syncing).visibility == View.GONE }
        assertEquals(View.VISIBLE, list.visibility)
        // The second entry created has the later timestamp, and the adapter is expected to list it
        // first, hence the reversed upload order.
        assertEquals(uploaded.map { it.timestamp }.reversed(), (list.adapter as HistoryAdapter).entries.map { it.timestamp })
    }
}
