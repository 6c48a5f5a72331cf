/*
 * Checks the history list, its row options, multi-selection delete, sharing, sync events and the
 * scan picker used for posts. historyScan saves a finished scan and unlocks it. openHistory and
 * openHistoryFromTheStart set up the activity and then drain the main looper so rows are bound.
 * Row, text and pickOption read and drive bound rows. emitSyncEvent pushes events into the
 * syncer's flow, which is how scans saved after opening reach an already open list.
 */
package com.quarinex.scanner.activities

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.HistoryAdapter
import com.quarinex.scanner.ai.siwalu.ResultTextBuilder
import com.quarinex.scanner.ai.siwalu.result
import com.quarinex.scanner.gui.ResultBadgeIcon
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import persisting.HistoryEvent
import java.io.File

/** The history screen, picking a scan to post and sharing a result as an image. */
@RunWith(RobolectricTestRunner::class)
class HistoryScreensTest {

    /**
     * A getter, so the application is looked up on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A finished scan in the history; [breed] null: one without a result. */
    private fun historyScan(breed: String?): HistoryEntry =
        savedScan(breed?.let { result(it to 0.95) }).apply { unlockThisEntry() }

    /**
     * Idling after setup lets the adapter bind its rows. row() returns a view only for positions
     * that are already laid out.
     */
    private fun openHistory(): HistoryActivity =
        Robolectric.buildActivity(HistoryActivity::class.java).setup().get().also { idle() }

    /** The history as the camera screen's menu opens it. */
    private fun openHistoryFromTheStart(): HistoryActivity =
        Robolectric.buildActivity(HistoryActivity::class.java, openedFromTheCameraMenu(R.id.action_history)).setup().get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val HistoryActivity.list get() = findViewById<RecyclerView>(R.id.entries)

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, and !! then
     * fails the test.
     */
    private fun HistoryActivity.row(position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Picks [item] in the options menu of the scan at [position]. */
    private fun HistoryActivity.pickOption(position: Int, item: Int) {
        // The options button opens a popup menu. The item is then performed on the most recent
        // popup, so the click must come first.
        row(position).findViewById<View>(R.id.imageButton_history_item_options).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(item, 0)
    }

    /**
     * emit is a suspend call, hence runBlocking. The cast lets the test emit as if it were the
     * syncer. It throws ClassCastException if the flow is not a MutableSharedFlow.
     */
    private fun emitSyncEvent(event: HistoryEvent) = runBlocking {
        @Suppress("UNCHECKED_CAST")
        (MainApp.getInstance().database.historyEntrySyncer.syncingEventFlow() as MutableSharedFlow<HistoryEvent>).emit(event)
    }

    @Test
    fun theHistoryListsTheScansNewestFirstWithTheirResultBadge() {
        // The scans are saved in this order, so row 0 must show the later one, "bengal", and row 1
        // "abyssinian".
        val older = historyScan("abyssinian")
        val newer = historyScan("bengal")

        val history = openHistoryFromTheStart()

        assertEquals(2, history.list.adapter!!.itemCount)
        assertEquals(ResultTextBuilder.getFilteredResultTitle(newer.result), history.row(0).text(R.id.textview_classification_result))
        assertEquals(ResultTextBuilder.getFilteredResultTitle(older.result), history.row(1).text(R.id.textview_classification_result))
        assertTrue(history.row(0).text(R.id.textview_date).isNotEmpty())
        // The badge's coloured centre line is visible for a scan that has a result.
        assertEquals(View.VISIBLE, history.row(0).findViewById<ResultBadgeIcon>(R.id.imgview_badge).coloredCenterLine.visibility)
    }

    @Test
    fun aTapOpensTheResultOfTheScan() {
        val scan = historyScan("siamese")
        val history = openHistory()

        history.row(0).performClick()

        assertEquals(scan.timestamp, opened(ResultActivity::class.java)!!.getLongExtra(EXTRA_TIMESTAMP, 0))
    }

    @Test
    fun selectedScansAreDeletedTogether() {
        val first = historyScan("persian")
        val second = historyScan("ragdoll")
        val kept = historyScan("sphynx")
        val history = openHistory()
        // The tracker is keyed by scan timestamp, so rows are selected by the timestamps of the
        // saved entries.
        val tracker = (history.list.adapter as HistoryAdapter).selectionTracker

        tracker.select(first.timestamp)
        tracker.select(second.timestamp)
        idle()
        // The action mode title reports the selection count, here 2.
        assertEquals(app.getString(R.string.history_selected, 2), history.actionMode!!.title)
        history.actionMode!!.menu.performIdentifierAction(R.id.action_history_delete, 0)
        idle()

        // Deleting removes both selected scans from the store and the adapter, leaving only kept,
        // and closes the action mode.
        assertEquals(listOf(kept), HistoryStore.getInstance().getAllEntries())
        assertEquals(1, history.list.adapter!!.itemCount)
        assertNull(history.actionMode)
    }

    @Test
    fun theOptionsRerunAScan() {
        val scan = historyScan("bengal")
        val history = openHistory()

        history.pickOption(0, R.id.action_history_rerun)

        val rerun = opened(InferenceActivity::class.java)!!
        // A rerun carries the flag and the original scan's timestamp.
        assertTrue(rerun.getBooleanExtra("com.quarinex.catscanner.EXTRA_RERUN", false))
        assertEquals(scan.timestamp, rerun.getLongExtra("com.quarinex.catscanner.EXTRA_RERUN_ORIGINAL_TIMESTAMP", 0))
    }

    @Test
    fun aResultIsSharedAsTheComposedImage() {
        historyScan("maine_coon")
        val history = openHistory()

        history.pickOption(0, R.id.action_history_share)

        // The shared image is composed before the chooser starts, so the test polls the
        // application's started activities until one appears.
        val chooser = scanUntil { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.type!!.startsWith("image/"))
        @Suppress("DEPRECATION")
        val image = BitmapFactory.decodeFile(File(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!).path)
        // The photo (299 px), the breed's image beside or below it, and the band with the text and store badges.
        assertTrue("${image.width}x${image.height}", image.width > 299 && image.height > 299 + 375)
    }

    @Test
    fun anEmptyHistorySaysSoUntilASyncedScanArrives() {
        // With no scans, the empty-state text is shown and the list is hidden.
        val history = openHistory()
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.textview_no_scans_available).visibility)
        assertEquals(View.GONE, history.list.visibility)

        // Saving a scan alone does not refresh the open screen. The sync event for its timestamp
        // is what makes the list take it in.
        val downloaded = historyScan("russian_blue")
        emitSyncEvent(HistoryEvent.EntryChangedEvent(downloaded.timestamp, HistoryEvent.ChangeKind.CreatedOrUpdated))
        idle()

        assertEquals(View.GONE, history.findViewById<View>(R.id.textview_no_scans_available).visibility)
        assertEquals(1, history.list.adapter!!.itemCount)
    }

    @Test
    fun aRowsOptionsStayWithItsScanWhenASyncedScanLandsAboveIt() {
        val older = historyScan("abyssinian")
        val history = openHistory()
        // The row view is captured before the synced scan is inserted above it. It must still show
        // the older scan, and its delete option must remove that scan and not the new one.
        val row = history.row(0)

        val synced = historyScan("bengal")
        emitSyncEvent(HistoryEvent.EntryChangedEvent(synced.timestamp, HistoryEvent.ChangeKind.CreatedOrUpdated))
        idle()
        assertEquals(ResultTextBuilder.getFilteredResultTitle(older.result), row.text(R.id.textview_classification_result))
        row.findViewById<View>(R.id.imageButton_history_item_options).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.action_history_delete, 0)

        assertEquals(listOf(synced), HistoryStore.getInstance().getAllEntries())
    }

    @Test
    fun aScanWithoutResultSaysSoAndATapScansItAgain() {
        // A scan without a result shows the no-result text and hides the confidence. A tap sends
        // it back to inference with its timestamp instead of opening a result.
        val scan = historyScan(null)
        val history = openHistory()

        assertEquals(app.getString(R.string.classification_result_no_result), history.row(0).text(R.id.textview_classification_result))
        assertEquals(View.GONE, history.row(0).findViewById<View>(R.id.textview_result_confidence).visibility)
        history.row(0).performClick()
        assertEquals(scan.timestamp, opened(InferenceActivity::class.java)!!.getLongExtra("com.quarinex.catscanner.EXTRA_RERUN_ORIGINAL_TIMESTAMP", 0))
    }

    @Test
    fun aFailedSyncEndsTheSyncProgressAndKeepsTheList() {
        historyScan("scottish_fold")
        val history = openHistory()
        val progress = history.findViewById<View>(R.id.progress_bar_syncing)

        // An items event with true shows the sync progress bar. The error event that follows must
        // hide it without clearing the list.
        emitSyncEvent(HistoryEvent.ItemsEvent(true, null))
        idle()
        assertEquals(View.VISIBLE, progress.visibility)
        emitSyncEvent(HistoryEvent.ErrorEvent(null, LoginOnlyFeature("Cannot sync history entry for no user")))
        idle()

        assertEquals(View.GONE, progress.visibility)
        assertEquals(1, history.list.adapter!!.itemCount)
    }

    @Test
    fun aScanWithAResultIsPickedForAPost() {
        // The scan without a result is left out of the picker, so one row remains.
        historyScan(null)
        val scan = historyScan("abyssinian")
        val selection = Robolectric.buildActivity(ScanSelectionActivity::class.java).setup().get()
        val list = selection.findViewById<RecyclerView>(R.id.scans_recycler)
        // Polls until the adapter is set and row 0 is laid out.
        scanUntil { list.adapter?.takeIf { list.findViewHolderForAdapterPosition(0) != null } }

        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // Picking a scan opens post creation with its timestamp and closes the picker.
        assertEquals(scan.timestamp, opened(CreatePostActivity::class.java)!!.getLongExtra(EXTRA_TIMESTAMP, 0))
        assertTrue(selection.isFinishing)
    }
}
