package com.quarinex.scanner.history;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.exceptions.NoValidHistoryEntryIntentException;
import com.quarinex.scanner.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import config.AppConstants;

/**
 * The scan history of this device, kept in the app's files: one folder per entry,
 * {@code history/<timestamp>/}, holding the serialized entry ({@code entry.ser}), its images
 * ({@code classifiable_<i>}, {@code cropped}, {@code high_quality}, {@code chart}, each with the
 * app's image file extension) and, while the entry is locked, the file {@code lock}. A new entry
 * is locked until its result has been shown; locked entries are not listed in the history.
 */
public class HistoryStore {

    private static final String LOG_TAG = HistoryStore.class.getSimpleName();
    private static final String EXTRA_HISTORY_ENTRY_TIMESTAMP = "com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP";
    private static final String ENTRY_FILE = "entry.ser";
    private static final String LOCK_FILE = "lock";

    public static final HistoryStore instance = new HistoryStore();

    private long lastTimestamp = 0;

    public static HistoryStore getInstance() {
        return instance;
    }

    public static HistoryStore instance() {
        return instance;
    }

    private File folder() {
        return new File(MainApp.getAppContext().getFilesDir(), "history");
    }

    private File entryFolder(long timestamp) {
        return new File(folder(), Long.toString(timestamp));
    }

    File imageFile(long timestamp, String name) {
        return new File(entryFolder(timestamp), name + "." + AppConstants.imageFileExtension());
    }

    /** A timestamp no entry uses yet, and larger than every one handed out before. */
    synchronized long newTimestamp() {
        long timestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        while (entryFolder(timestamp).exists()) timestamp++;
        lastTimestamp = timestamp;
        return timestamp;
    }

    /** An empty, locked folder for a new entry; what was stored under the timestamp before is removed. */
    synchronized void createEntryFolder(long timestamp) {
        deleteEntryFolder(timestamp);
        File folder = entryFolder(timestamp);
        try {
            if (!folder.mkdirs() || !new File(folder, LOCK_FILE).createNewFile()) {
                throw new IOException("Could not create " + folder);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    synchronized void deleteEntryFolder(long timestamp) {
        File[] files = entryFolder(timestamp).listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
        entryFolder(timestamp).delete();
    }

    /** Writes the entry's data; the file is replaced in one step, so readers never see half of it. */
    synchronized void write(HistoryEntry entry) {
        File folder = entryFolder(entry.getTimestamp());
        File temporary = new File(folder, ENTRY_FILE + ".tmp");
        try {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temporary))) {
                out.writeObject(entry);
            }
            if (!temporary.renameTo(new File(folder, ENTRY_FILE))) throw new IOException("Could not replace " + ENTRY_FILE);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not persist the history entry " + entry.getTimestamp(), e);
        }
    }

    static void writeBitmap(File file, Bitmap bitmap) {
        Bitmap.CompressFormat format = AppConstants.getImageFormat() == AppConstants.ImageFormat.JPG
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) throw new IOException("Could not encode " + file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not store the history image " + file, e);
        }
    }

    // ----- reading -----

    /** The stored entry with this timestamp, or null if there is none (or it cannot be read). */
    public HistoryEntry getEntry(long timestamp) {
        File file = new File(entryFolder(timestamp), ENTRY_FILE);
        if (!file.exists()) return null;
        try (FileInputStream fileIn = new FileInputStream(file); ObjectInputStream in = new ObjectInputStream(fileIn)) {
            return (HistoryEntry) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Logger.error(LOG_TAG, "Could not read the history entry " + timestamp, e);
            return null;
        }
    }

    public HistoryEntry entryForTimestamp(long timestamp) {
        return getEntry(timestamp);
    }

    public HistoryEntry findEntry(long timestamp) {
        return getEntry(timestamp);
    }

    public HistoryEntry findByTimestamp(long timestamp) {
        return getEntry(timestamp);
    }

    /** Every stored entry, newest first; with onlyUnlocked, the locked ones are left out. */
    public List<HistoryEntry> deserializeAllElements(boolean onlyUnlocked) {
        List<HistoryEntry> entries = new ArrayList<>();
        String[] names = folder().list();
        if (names == null) return entries;
        for (String name : names) {
            long timestamp;
            try {
                timestamp = Long.parseLong(name);
            } catch (NumberFormatException e) {
                continue;
            }
            if (onlyUnlocked && isLocked(timestamp)) continue;
            HistoryEntry entry = getEntry(timestamp);
            if (entry != null) entries.add(entry);
        }
        Collections.sort(entries, Comparator.comparingLong(HistoryEntry::getTimestamp).reversed());
        return entries;
    }

    /** The history: the unlocked entries, newest first. */
    public List<HistoryEntry> getAllEntries() {
        return deserializeAllElements(true);
    }

    public ArrayList<HistoryEntry> getEntries() {
        return new ArrayList<>(getAllEntries());
    }

    /**
     * The entry as it is stored now, e.g. after another process changed it; null if it is gone,
     * or, as asked, locked or lacking the minimum data.
     */
    public HistoryEntry reload(HistoryEntry entry, boolean onlyUnlocked, boolean onlyWithMinimumData) {
        if (onlyUnlocked && isLocked(entry.getTimestamp())) return null;
        HistoryEntry recent = getEntry(entry.getTimestamp());
        if (recent == null || (onlyWithMinimumData && !recent.hasMinimumDataToStayAlive())) return null;
        return recent;
    }

    /**
     * A new, locked entry with the media and images of the given one, but no result, to classify it
     * again; null if the original cannot be loaded.
     */
    public synchronized HistoryEntry duplicateForRerun(long originalTimestamp) {
        HistoryEntry original = getEntry(originalTimestamp);
        if (original == null) return null;
        HistoryEntry duplicate = original.duplicate(newTimestamp());
        File[] files = entryFolder(originalTimestamp).listFiles();
        try {
            for (File file : files) {
                String name = file.getName();
                if (name.equals(ENTRY_FILE) || name.equals(LOCK_FILE)) continue;
                copy(file, new File(entryFolder(duplicate.getTimestamp()), name));
            }
        } catch (IOException e) {
            Logger.error(LOG_TAG, "Could not copy the images of the history entry " + originalTimestamp, e);
            duplicate.delete();
            return null;
        }
        duplicate.persist();
        return duplicate;
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
    }

    // ----- locks -----

    public boolean isLocked(long timestamp) {
        return new File(entryFolder(timestamp), LOCK_FILE).exists();
    }

    /** Returns whether the entry was locked. */
    public boolean unlock(long timestamp) {
        return new File(entryFolder(timestamp), LOCK_FILE).delete();
    }

    // ----- entries named by intents -----

    /**
     * The entry whose timestamp the arguments hold under EXTRA_HISTORY_ENTRY_TIMESTAMP.
     *
     * @throws NoValidHistoryEntryIntentException if there is no such timestamp or stored entry
     */
    public static HistoryEntry fromArguments(Bundle args) throws NoValidHistoryEntryIntentException {
        long timestamp = args == null ? -1 : args.getLong(EXTRA_HISTORY_ENTRY_TIMESTAMP, -1);
        HistoryEntry entry = timestamp < 0 ? null : instance.getEntry(timestamp);
        if (entry == null) {
            throw new NoValidHistoryEntryIntentException("No stored history entry for the timestamp " + timestamp);
        }
        return entry;
    }

    public static HistoryEntry parseHistoryEntryFromIntent(Intent intent) throws NoValidHistoryEntryIntentException {
        return fromArguments(intent.getExtras());
    }

    /** The entry named by EXTRA_HISTORY_ENTRY_TIMESTAMP, or null. */
    public static HistoryEntry getEntryFromIntent(Intent intent) {
        return loadFromIntent(intent, EXTRA_HISTORY_ENTRY_TIMESTAMP);
    }

    /** The entry whose timestamp the intent holds under the given extra, or null. */
    public static HistoryEntry loadFromIntent(Intent intent, String timestampExtra) {
        long timestamp = intent.getLongExtra(timestampExtra, -1);
        return timestamp < 0 ? null : instance.getEntry(timestamp);
    }
}
