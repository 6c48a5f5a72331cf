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

import java.util.UUID;

/**
 * This service is responsible for saving the original image (or the first frame of a video) in a
 * processed version: it gets scaled down and, for images, its orientation gets corrected.<br/>
 * The resulting bitmap is stored as high quality bitmap in the current history entry of the
 * {@link HistoryManager}.
 * @see #start(Uri, boolean)
 */
public class HqImageSaverService extends IntentService {

    private static final String TAG = HqImageSaverService.class.getSimpleName();

    public HqImageSaverService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Every failure ends in the catch below and is only logged. Unlike the cropped image
        // service, no failure broadcast is sent.
        try {
            final Uri originalImgUri = intent.getParcelableExtra("com.quarinex.catscanner.EXTRA_SRC_URI");
            final boolean isVideo = intent.getBooleanExtra("com.quarinex.catscanner.EXTRA_SRC_IS_VIDEO", false);

            final HistoryEntry historyItem = HistoryManager.getInstance().getCurrentEntry();

            Bitmap originalImage;
            if (isVideo) {
                Preconditions.checkVideoUri(originalImgUri);
                // get the first frame because this becomes the main image
                originalImage = VideoFrameExtractor.extractFrames(originalImgUri, 1, 0L).get(0);
                if (originalImage == null) {
                    throw new IllegalArgumentException("The main video frame " + 0 + " at " +  0 + " could not be loaded. Cancelling Cropping and further actions.");
                }
            } else {

                Log.i(TAG, "Loading image from disk.");
                Preconditions.checkImageUri(originalImgUri);

                // Load failures propagate to the outer catch.
                originalImage = FileHandler.loadBitmap(originalImgUri);
            }


            //Scale down
            Bitmap tmp = BitmapScaler.limitToMaxSize(originalImage);
            // scaleDown may return its input; the original is recycled only when a new bitmap was
            // made.
            if (tmp != originalImage) {
                originalImage.recycle();
            }

            originalImage = tmp;

            // correct orientation
            if (!isVideo) { // orientation correction for images only
                // An IOException from reading the orientation aborts the save, with no unrotated
                // fallback.
                tmp = ImageOrientation.correctOrientation(originalImage, originalImgUri, false);
                if (tmp != originalImage) {
                    originalImage.recycle();
                }
            } else {
                tmp = originalImage;
            }

            Log.i(TAG, "Set and store hq bitmap.");
            // tmp holds the final bitmap in both branches.
            historyItem.setBitmapHighQuality(tmp);

            // Sent only after the bitmap is stored on the history entry.
            broadcastSuccess(originalImgUri);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, TAG, "Could not save the hq bitmap: " + e);
            Crashlytics.logException(e);
        }
    }

    private void broadcastSuccess(final Uri originalImgUri) {
        Crashlytics.log(Log.INFO, TAG, "hq image service is done: " + originalImgUri);
        Intent intentBitmapSavedSuccess = new Intent("com.quarinex.catscanner.BROADCAST_HQ_IMAGE_SAVED");
        // Appending a random UUID gives every broadcast a distinct id.
        intentBitmapSavedSuccess.putExtra("com.quarinex.catscanner.EXTRA_INTENT_ID", "com.quarinex.catscanner.BROADCAST_HQ_IMAGE_SAVED" + UUID.randomUUID().toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBitmapSavedSuccess);
    }

    /**
     * By calling this method this {@link HqImageSaverService} service will start to resize the
     * image, perform any rotations and store it as bitmap into the current history entry.
     * @param imageSrc The src-original image Uri to save the HQ version.
     * @param isVideo defines if the uri points to a video or not
     */
    public static void start(Uri imageSrc, boolean isVideo) {
        Context context = MainApp.getAppContext();
        Preconditions.checkNotNull(context, "The given context must not be null");
        Preconditions.checkNotNull(imageSrc, "Can not load a null uri");

        // kick off the intent service
        Crashlytics.log(Log.INFO, TAG, "Starting hq image service for " + imageSrc);
        Intent intent = new Intent(context, HqImageSaverService.class);
        intent.putExtra("com.quarinex.catscanner.EXTRA_SRC_URI", imageSrc);
        intent.putExtra("com.quarinex.catscanner.EXTRA_SRC_IS_VIDEO", isVideo);
        // Queued behind earlier intents and handled one at a time on the worker thread.
        context.startService(intent);
    }
}
