package com.quarinex.scanner.history;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered;
import com.quarinex.scanner.exceptions.BitmapLoadingFailed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import feedback.AppResultFeedback;
import media.InputImageOrVideo;

/**
 * One scan of the user's history, identified by its timestamp. Its data is serialized to the
 * entry's folder of the {@link HistoryStore} by {@link #persist()}; its images are files in that
 * folder, written as soon as they are set, so other processes (image saver, classification) and
 * later runs of the app see them. Bitmaps are never serialized with the entry.
 */
public class HistoryEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String CROPPED = "cropped";
    private static final String HIGH_QUALITY = "high_quality";
    private static final String CLASSIFIABLE = "classifiable_";
    private static final String CHART = "chart";

    private final long timestamp;
    private final InputImageOrVideo[] originalInputMedia;
    private final Long timestampOfTemplateHistoryEntry;
    private ClassificationResultFiltered result;
    private AppResultFeedback resultFeedback;
    private boolean isPublic;
    private boolean uploaded = false;
    private boolean deleted = false;

    /** The cropped and high-quality bitmaps last set or loaded, so they are decoded once. */
    private transient Bitmap bitmapCropped;
    private transient Bitmap bitmapHighQuality;

    /**
     * A new scan of the given media. It is stored at once under a new timestamp, and stays locked
     * until its result has been shown.
     */
    public HistoryEntry(InputImageOrVideo[] originalInputMedia) {
        this(HistoryStore.getInstance().newTimestamp(), originalInputMedia, null);
        persist();
    }

    /**
     * An entry built from existing data, e.g. one of the remote history. Whatever was stored under
     * this timestamp before is replaced. The images are written at once (each only if marked
     * available), the rest by {@link #persist()}. The entry is locked until
     * {@link #unlockThisEntry()}.
     */
    public HistoryEntry(Bitmap bitmapCropped, Bitmap bitmapHighQuality, ClassificationResultFiltered result,
                        boolean bitmapHighQualityAvailable, boolean bitmapCroppedAvailable,
                        List<Bitmap> classifiableImages, InputImageOrVideo[] originalInputMedia,
                        AppResultFeedback resultFeedback, Long timestampOfTemplateHistoryEntry,
                        boolean isPublic, long timestamp) {
        this(timestamp, originalInputMedia, timestampOfTemplateHistoryEntry);
        this.result = result;
        this.resultFeedback = resultFeedback;
        this.isPublic = isPublic;
        if (bitmapCroppedAvailable && bitmapCropped != null) {
            setBitmapCropped(bitmapCropped);
        }
        if (bitmapHighQualityAvailable && bitmapHighQuality != null) {
            setBitmapHighQuality(bitmapHighQuality);
        }
        if (classifiableImages != null) {
            for (Bitmap bitmap : classifiableImages) {
                addBitmapClassifiable(bitmap);
            }
        }
    }

    private HistoryEntry(long timestamp, InputImageOrVideo[] originalInputMedia, Long timestampOfTemplateHistoryEntry) {
        this.timestamp = timestamp;
        this.originalInputMedia = originalInputMedia;
        this.timestampOfTemplateHistoryEntry = timestampOfTemplateHistoryEntry;
        HistoryStore.getInstance().createEntryFolder(timestamp);
    }

    /** A copy of this entry's media under a new timestamp, without result and feedback, for a rerun. */
    HistoryEntry duplicate(long newTimestamp) {
        return new HistoryEntry(newTimestamp, originalInputMedia, timestamp);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTimestampAsString() {
        return Long.toString(timestamp);
    }

    public Date getTimestampAsDate() {
        return new Date(timestamp);
    }

    /** The timestamp of the entry this one reruns, or null. */
    public Long getTimestampOfTemplateHistoryEntry() {
        return timestampOfTemplateHistoryEntry;
    }

    public InputImageOrVideo[] getOriginalInputMedia() {
        return originalInputMedia;
    }

    /** The medium that stands for the scan (its first one), or null without media. */
    public InputImageOrVideo getRepresentingInputImageOrVideo() {
        return originalInputMedia == null || originalInputMedia.length == 0 ? null : originalInputMedia[0];
    }

    public ClassificationResultFiltered getResult() {
        return result;
    }

    /** Sets the classification result; {@link #persist()} stores it. */
    public void setResult(ClassificationResultFiltered result) {
        this.result = result;
    }

    public boolean hasResult() {
        return result != null;
    }

    public AppResultFeedback getResultFeedback() {
        return resultFeedback;
    }

    public void setResultFeedback(AppResultFeedback resultFeedback) {
        this.resultFeedback = resultFeedback;
    }

    public boolean userGaveFeedback() {
        return resultFeedback != null;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean wasUploaded() {
        return uploaded;
    }

    /** Returns whether the flag changed, i.e. whether the entry needs to be persisted. */
    public boolean markAsUploaded() {
        if (uploaded) return false;
        uploaded = true;
        return true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /** Removes the entry and its images from the store. A deleted entry is not persisted again. */
    public void delete() {
        deleted = true;
        bitmapCropped = null;
        bitmapHighQuality = null;
        HistoryStore.getInstance().deleteEntryFolder(timestamp);
    }

    public void persist() {
        if (deleted) return;
        HistoryStore.getInstance().write(this);
    }

    /** Ends the lock a new entry starts with, so it is listed in the history. */
    public void unlockThisEntry() {
        HistoryStore.getInstance().unlock(timestamp);
    }

    /** An entry is worth keeping once it has a classifiable and a cropped image. */
    public boolean hasMinimumDataToStayAlive() {
        return !deleted && getNClassifiableImages() > 0 && isBitmapCroppedAvailable();
    }

    // ----- images -----

    private File imageFile(String name) {
        return HistoryStore.getInstance().imageFile(timestamp, name);
    }

    private static Bitmap load(File file) throws BitmapLoadingFailed {
        Bitmap bitmap = null;
        try (InputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException ignored) {
            // reported below like an undecodable file
        }
        if (bitmap == null) {
            throw new BitmapLoadingFailed("Could not load the history image " + file);
        }
        return bitmap;
    }

    /** The image stored under this name, or null if there is none. */
    private Bitmap loadIfExists(String name) throws BitmapLoadingFailed {
        File file = imageFile(name);
        return file.exists() ? load(file) : null;
    }

    public void setBitmapCropped(Bitmap bitmap) {
        HistoryStore.writeBitmap(imageFile(CROPPED), bitmap);
        bitmapCropped = bitmap;
    }

    public void setBitmapHighQuality(Bitmap bitmap) {
        HistoryStore.writeBitmap(imageFile(HIGH_QUALITY), bitmap);
        bitmapHighQuality = bitmap;
    }

    /** Stores the bitmap as the next classifiable image. */
    public void addBitmapClassifiable(Bitmap bitmap) {
        HistoryStore.writeBitmap(imageFile(CLASSIFIABLE + getNClassifiableImages()), bitmap);
    }

    public Bitmap getBitmapCropped() throws BitmapLoadingFailed {
        if (bitmapCropped == null) bitmapCropped = loadIfExists(CROPPED);
        return bitmapCropped;
    }

    /** The cropped bitmap held in memory, without loading it. */
    public Bitmap peekBitmapCropped() {
        return bitmapCropped;
    }

    public Bitmap getBitmapHighQuality() throws BitmapLoadingFailed {
        if (bitmapHighQuality == null) bitmapHighQuality = loadIfExists(HIGH_QUALITY);
        return bitmapHighQuality;
    }

    /** The result chart stored with the entry, or null. */
    public Bitmap getBitmapChart() throws BitmapLoadingFailed {
        return loadIfExists(CHART);
    }

    public boolean isBitmapCroppedAvailable() {
        return imageFile(CROPPED).exists();
    }

    public boolean isBitmapHighQualityAvailable() {
        return imageFile(HIGH_QUALITY).exists();
    }

    /** The path of the cropped image file, or null if there is none. */
    public String getBitmapCroppedPath() {
        File file = imageFile(CROPPED);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** The number of classifiable images stored so far (they are numbered from 0 without gaps). */
    public int getNClassifiableImages() {
        int n = 0;
        while (bitmapClassifiableExists(n)) n++;
        return n;
    }

    public boolean bitmapClassifiableExists(int index) {
        return imageFile(CLASSIFIABLE + index).exists();
    }

    public String getBitmapClassifiablePath(int index) {
        return imageFile(CLASSIFIABLE + index).getAbsolutePath();
    }

    public Bitmap getClassifiableImage(int index) throws BitmapLoadingFailed {
        return load(imageFile(CLASSIFIABLE + index));
    }

    public List<Bitmap> getClassifiableImages() throws BitmapLoadingFailed {
        int n = getNClassifiableImages();
        List<Bitmap> images = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            images.add(getClassifiableImage(i));
        }
        return images;
    }

    /** Entries are the same scan when their timestamps are equal. */
    @Override
    public boolean equals(Object other) {
        return other instanceof HistoryEntry && ((HistoryEntry) other).timestamp == timestamp;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(timestamp);
    }
}
