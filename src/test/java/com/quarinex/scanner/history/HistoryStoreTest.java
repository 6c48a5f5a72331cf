/*
 * Robolectric tests of the local history store: storing a scan with its images, listing entries,
 * opening one from intent arguments, deleting one, and duplicating one for a rerun. scan builds a
 * gallery entry with two classifiable bitmaps plus cropped and high-quality ones. Each test then
 * reads entries back by timestamp through the shared HistoryStore instance. An entry that has not
 * been unlocked is left out of getAllEntries but is listed by deserializeAllElements(false).
 */
package com.quarinex.scanner.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.quarinex.scanner.ai.siwalu.ClassificationRecognition;
import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered;
import com.quarinex.scanner.exceptions.NoValidHistoryEntryIntentException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import media.ImageInput;
import media.InputImageOrVideo;
import media.InputSource;

/** The local history: entries and their images kept as files of the app. */
@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {

    /**
     * The singleton through which every test reads back what scan and the entries wrote.
     */
    private final HistoryStore store = HistoryStore.getInstance();

    /** A gallery scan whose images the image saver has stored. */
    private static HistoryEntry scan() {
        // No persist call is made, yet the first test can fetch the entry from the store by its
        // timestamp.
        HistoryEntry entry = new HistoryEntry(new InputImageOrVideo[]{
                new ImageInput(Uri.parse("content://media/1"), InputSource.GALLERY)});
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // The same bitmap added twice gives the two classifiable images the tests count.
        entry.addBitmapClassifiable(bitmap);
        entry.addBitmapClassifiable(bitmap);
        entry.setBitmapCropped(bitmap);
        entry.setBitmapHighQuality(bitmap);
        return entry;
    }

    @Test
    public void aNewEntryIsStoredWithItsImages() {
        // Read back by timestamp, so the checks see what the store holds rather than the object
        // scan returned.
        HistoryEntry stored = store.getEntry(scan().getTimestamp());

        assertEquals(2, stored.getNClassifiableImages());
        assertTrue(stored.isBitmapCroppedAvailable() && stored.isBitmapHighQualityAvailable());
        assertEquals(InputSource.GALLERY, stored.getRepresentingInputImageOrVideo().getSource());
        assertTrue(stored.hasMinimumDataToStayAlive());
    }

    @Test
    public void theHistoryListsUnlockedEntriesNewestFirst() {
        HistoryEntry older = scan();
        HistoryEntry running = scan();
        HistoryEntry newer = scan();
        older.unlockThisEntry();
        newer.unlockThisEntry();

        // Newest first, with the still-locked running entry left out of getAllEntries;
        // deserializeAllElements(false) lists all three.
        assertEquals(Arrays.asList(newer, older), store.getAllEntries());
        assertEquals(Arrays.asList(newer, running, older), store.deserializeAllElements(false));
    }

    @Test
    public void anEntryOpensByTheTimestampOfItsIntent() throws Exception {
        HistoryEntry entry = scan();
        Bundle args = new Bundle();
        // The same extra name the intents use. A timestamp one millisecond off must throw
        // NoValidHistoryEntryIntentException.
        args.putLong("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP", entry.getTimestamp());

        assertEquals(entry, HistoryStore.fromArguments(args));
        args.putLong("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP", entry.getTimestamp() + 1);
        try {
            HistoryStore.fromArguments(args);
            // Reached only if no exception was thrown.
            throw new AssertionError("an unknown timestamp opened an entry");
        } catch (NoValidHistoryEntryIntentException expected) {
        }
    }

    @Test
    public void aDeletedEntryIsGone() {
        HistoryEntry entry = scan();
        entry.unlockThisEntry();
        // Deleting after unlocking removes the entry from both lookups and leaves it without the
        // data to stay alive.
        entry.delete();

        assertNull(store.getEntry(entry.getTimestamp()));
        assertTrue(store.getAllEntries().isEmpty());
        assertFalse(entry.hasMinimumDataToStayAlive());
    }

    @Test
    public void aRerunDuplicatesTheImagesButNotTheResult() {
        HistoryEntry original = scan();
        // A result is set and persisted on the original, so the rerun can be shown not to copy it.
        original.setResult(new ClassificationResultFiltered(new ArrayList<>(
                Collections.singletonList(new ClassificationRecognition("bengal", 0.9)))));
        original.persist();

        // The copy gets its own timestamp and points back to the original as its template. It
        // keeps both classifiable images, has no result and stays locked, while the original keeps
        // its result.
        HistoryEntry rerun = store.duplicateForRerun(original.getTimestamp());

        HistoryEntry stored = store.getEntry(rerun.getTimestamp());
        assertEquals(Long.valueOf(original.getTimestamp()), stored.getTimestampOfTemplateHistoryEntry());
        assertEquals(2, stored.getNClassifiableImages());
        assertFalse(stored.hasResult());
        assertTrue(store.isLocked(rerun.getTimestamp()));
        assertTrue(store.getEntry(original.getTimestamp()).hasResult());
    }
}
