package com.quarinex.scanner.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.history.HistoryEntry;
import com.quarinex.scanner.history.HistoryManager;
import com.quarinex.scanner.utils.FileHandler;
import com.quarinex.scanner.utils.Preconditions;
import com.quarinex.scanner.utils.VideoFrameExtractor;

import app.image.BitmapScaler;
import app.image.ImageOrientation;
import app.notification.AppSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * This service performs the image manipulation (resize, rotation, cropping) of the original image.<br>
 * <br>
 * <b>The image processing flow:</b><br>
 * In the beginning, this service gets an original image (or the frames of a video).
 * Now this service scales the image down to a <b>cropped image</b> (1280x1280) and stores it in
 * the current history entry. After that the <b>classifiable image</b> (299x299) gets created from
 * the original image and is added to the history entry as well. These images are used for
 * the image classification models.
 */
public class CroppedImageSaverService extends IntentService {

    /**
     * Also names the IntentService worker thread via super(TAG).
     */
    private static final String TAG = CroppedImageSaverService.class.getSimpleName();

    public CroppedImageSaverService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // These extra keys must match those written in start(); a missing video flag means the uri
        // is treated as an image.
        final Uri originalImgUri = intent.getParcelableExtra("com.quarinex.catscanner.EXTRA_SRC_URI");
        final boolean isVideo = intent.getBooleanExtra("com.quarinex.catscanner.EXTRA_SRC_IS_VIDEO", false);

        HistoryEntry historyItem = null;
        try {
            // get the current history entry
            historyItem = HistoryManager.getInstance().getCurrentEntry();
            // check for video or normal image

            if (isVideo) {
                // ======================= VIDEO ==================================
                Preconditions.checkVideoUri(originalImgUri);

                final int videoMaxDur = 5000; // 5K ms
                final int frameCount = AppSettings.getInstance().getFramesNumber();
                // Example: 10 frames give 5000 / 10 - 10 = 490 ms, so frames at 0, 490, ..., 4410
                // ms, all below 5000. A frame count of 0 divides by zero, which ends in the
                // failure broadcast.
                final int stepSize = ((videoMaxDur / frameCount) - 10);

                Crashlytics.log(Log.INFO, TAG, "Extracting " + frameCount + " frames with a step size of " + stepSize / 1000f + " seconds.");

                final int[] frames = new int[frameCount];
                for (int i = 0, step=0; step < videoMaxDur && i < frameCount; i++, step += stepSize) {
                    frames[i] = step;
                }

                // A null entry marks a frame that could not be extracted; the loop below reads one
                // entry per frame index.
                final ArrayList<Bitmap> videoFrames = new ArrayList<>(VideoFrameExtractor.extractFrames(originalImgUri, frameCount, videoMaxDur * 1000L));

                for (int i = 0; i < frameCount; i++) {
                    Bitmap frame = videoFrames.get(i);
                    if (frame != null) {
                        // Only the first frame becomes the cropped main image; every frame,
                        // including the first, adds a classifiable image.
                        if (i == 0) {
                            processCroppedBitmap(frame, historyItem, originalImgUri, true); // -> creates the cropped image (e.g. 1280x1280)
                        }

                        // create the classifiable image (e.g. 299x299) from the frame
                        processClassifiableBitmap(frame, historyItem, originalImgUri, true);

                        // Recycle the frame once both derived bitmaps exist, unless it is itself
                        // held as the cropped image.
                        if (historyItem.getBitmapCropped() != frame) {
                            frame.recycle();
                        }
                    } else {
                        // A missing first frame aborts the whole job; later missing frames are
                        // only logged and skipped.
                        if (i == 0) {
                            throw new RuntimeException("The main frame could not be loaded.");
                        }
                        RuntimeException ex = new RuntimeException("The video frame " + i + " at " +  frames[i] + " could not be loaded.");
                        Crashlytics.log(Log.ERROR, TAG, ex.getMessage());
                        Crashlytics.logException(ex);
                    }
                }

            } else {
                // ======================= IMAGE ==================================
                //TODO: refactore as method on its own and call from video case as well
                Log.i(TAG, "Loading original image from disk to create a cropped version.");
                Preconditions.checkImageUri(originalImgUri);

                Bitmap originalImage;
                try {
                    originalImage = FileHandler.loadBitmap(originalImgUri);
                } catch (Exception e) {
                    // Rethrown unchecked so the outer catch sends the failure broadcast.
                    throw new IllegalArgumentException("The original image could not be loaded. Cancelling Cropping and further actions.", e);
                }

                processCroppedBitmap(originalImage, historyItem, originalImgUri, false); // -> creates the cropped image (e.g. 1280x1280)

                // create the classifiable image (e.g. 299x299) from the original image
                processClassifiableBitmap(originalImage, historyItem, originalImgUri, false);

                // This must run after both process calls, since both read originalImage.
                if (historyItem.getBitmapCropped() != originalImage) {
                    originalImage.recycle();
                }
            }

            // Reached only when every step succeeded; any exception instead leads to exactly one
            // failure broadcast.
            broadcastSuccess(originalImgUri);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, "Could not save cropped/classifiable bitmap(s): " + e);
            Crashlytics.logException(e);
            broadcastFailure();
        }
    }


    /**
     * Appends, so a video yields one classifiable image per loaded frame.
     */
    private void processClassifiableBitmap(Bitmap srcBitmap, HistoryEntry historyItem , Uri originalImageUri, boolean isVideo) {
        Log.i(TAG, "process classifiable bitmap.");
        Bitmap classifiableImg = prepareBitmap(srcBitmap, originalImageUri, 299, 299, isVideo);
        Log.i(TAG, "Set and store classifiable bitmap.");
        historyItem.addBitmapClassifiable(classifiableImg);
    }

    /**
     * Replaces any cropped image already set on the entry.
     */
    private void processCroppedBitmap(Bitmap srcBitmap, HistoryEntry historyItem , Uri originalImageUri, boolean isVideo) {
        Log.i(TAG, "process cropped bitmap.");
        Bitmap croppedImg = prepareBitmap(srcBitmap, originalImageUri, 1280, 1280, isVideo);
        Log.i(TAG, "Set and store cropped bitmap.");
        historyItem.setBitmapCropped(croppedImg);
    }

    /**
     * Crops, scales to the target size, then corrects orientation for images. The caller keeps
     * ownership of srcBitmap, and it is never recycled here. Intermediates are recycled only when
     * they are neither the input nor the next result.
     */
    private Bitmap prepareBitmap(final Bitmap srcBitmap, final Uri originalImageUri, int targetWidth, int targetHeight, boolean isVideo) {
        Preconditions.checkNotNull(srcBitmap, "The given bitmap must not be null");
        Preconditions.checkNotNull(originalImageUri, "The given originalUri must not be null");

        Bitmap croppedImg = BitmapScaler.prepareForScaling(srcBitmap, false);
        Bitmap scaledImg = BitmapScaler.scaleTo(croppedImg, targetWidth, targetHeight);

        if (croppedImg != srcBitmap &&
                croppedImg != scaledImg) {
            croppedImg.recycle();
        }

        Bitmap croppedRotated;
        try {
            // Video frames get no orientation correction from the source uri.
            if (!isVideo) { // orientation correction for images only
                croppedRotated = ImageOrientation.correctOrientation(scaledImg, originalImageUri, false);
            } else {
                croppedRotated = scaledImg;
            }
            if (scaledImg != srcBitmap &&
                    scaledImg != croppedRotated) {
                scaledImg.recycle();
            }
        } catch (IOException e) {
            // Falls back to the unrotated scaled image, which is then returned and so not
            // recycled.
            Crashlytics.log(Log.ERROR, TAG, "Could not read orientation in the original image.");
            croppedRotated = scaledImg;
        }


        return croppedRotated;
    }

    private void broadcastSuccess(Uri originalImageUri) {
        Crashlytics.log(Log.INFO, TAG, "cropped image service is done: " + originalImageUri);
        Intent intent = new Intent("com.quarinex.catscanner.BROADCAST_CROPPED_IMAGE_SAVED_SUCCESSFULLY");
        // Appending a random UUID gives every broadcast a distinct id.
        intent.putExtra("com.quarinex.catscanner.EXTRA_INTENT_ID", "com.quarinex.catscanner.BROADCAST_CROPPED_IMAGE_SAVED_SUCCESSFULLY" + UUID.randomUUID().toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastFailure() {
        Crashlytics.log(Log.ERROR, TAG, "cropped image service is done, but didn't succeed.");
        Intent intent = new Intent("com.quarinex.catscanner.BROADCAST_CROPPED_IMAGE_ERROR");
        intent.putExtra("com.quarinex.catscanner.EXTRA_INTENT_ID", "com.quarinex.catscanner.BROADCAST_CROPPED_IMAGE_ERROR" + UUID.randomUUID().toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * By calling this method this {@link CroppedImageSaverService} service will start to create a
     * cropped image out of the original image or video.
     * @param originalImgUri The uri of the original image or video.
     * @param isVideo defines if the uri points to a video or not
     */
    public static void start(Uri originalImgUri, boolean isVideo) {
        Context context = MainApp.getAppContext();
        Preconditions.checkNotNull(context, "The given context must not be null");
        Preconditions.checkNotNull(originalImgUri, "Can not load a null uri");

        // kick off the intent service
        Crashlytics.log(Log.INFO, TAG, "Starting cropped image service for " + originalImgUri);
        Intent intentBitmapService = new Intent(context, CroppedImageSaverService.class);
        intentBitmapService.putExtra("com.quarinex.catscanner.EXTRA_SRC_URI", originalImgUri);
        intentBitmapService.putExtra("com.quarinex.catscanner.EXTRA_SRC_IS_VIDEO", isVideo);
        // IntentService queues intents and handles them one at a time on its worker thread.
        context.startService(intentBitmapService);
    }
}
