/*
 * Turns the media of one history entry into stored bitmaps and then announces the outcome with an
 * in-app broadcast. start puts the entry's timestamp into an intent, and onHandleIntent resolves
 * the entry and checks its inputs. It then sends each image or video frame through
 * deriveAndPassBitmapVariants, which makes a 299x299 classifiable bitmap, plus a cropped preview
 * and a high-quality bitmap for the main input only. After that it deletes camera originals and
 * broadcasts success. The per-intent detector and the last stored high-quality bitmap live in
 * fields, so the processing methods know which bitmaps the entry still holds and must not recycle.
 */
package com.quarinex.scanner.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import media.ImageInput;
import media.InputImageOrVideo;
import media.InputSource;
import media.VideoInput;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.ai.siwalu.BodyType;
import com.quarinex.scanner.ai.siwalu.Classification;
import com.quarinex.scanner.ai.siwalu.DetectionResult;
import com.quarinex.scanner.exceptions.BitmapLoadingFailed;
import com.quarinex.scanner.history.HistoryEntry;
import com.quarinex.scanner.history.HistoryStore;
import com.quarinex.scanner.utils.FileHandler;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.Preconditions;
import com.quarinex.scanner.utils.VideoFrameExtractor;

import app.detector.ObjectDetector;
import app.image.BitmapScaler;
import app.image.ImageOrientation;
import app.notification.AppSettings;

import config.AppConstants;

import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * IntentService handles intents one at a time on a worker thread, so the two instance fields below
 * belong to a single onHandleIntent run at any moment.
 */
public class ImageSaverService extends IntentService {

    private static final String LOG_TAG = ImageSaverService.class.getSimpleName();

    /**
     * Created only when object detection is enabled at the start of onHandleIntent, and closed and
     * nulled in its finally block; deriveAndPassBitmapVariants checks the same flag before using
     * it.
     */
    private ObjectDetector detector = null;

    /** The bitmap last passed to setBitmapHighQuality, reset in the finally block of onHandleIntent. */
    private Bitmap storedHighQualityBitmap = null;

    public ImageSaverService() {
        // The name passed to IntentService labels its worker thread.
        super(LOG_TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The trace is stopped in the finally block, so it also ends when an exception escapes.
        Trace myTrace = FirebasePerformance.startTrace("imageSaverServiceOneEntry");
        try {
            final HistoryEntry historyEntry = HistoryStore.getEntryFromIntent(intent);

            InputImageOrVideo[] inputImagesOrVideo = historyEntry.getOriginalInputMedia();
            // All inputs are validated before any bitmap work starts, so a null element fails the
            // whole entry up front instead of halfway through.
            Preconditions.checkNotNull(inputImagesOrVideo, "Can not load a null array");
            for (InputImageOrVideo anInputImagesOrVideo : inputImagesOrVideo) {
                Preconditions.checkNotNull(anInputImagesOrVideo, "Can not load a null InputImageOrVideo");
            }
            Logger.info(LOG_TAG, "Running image service for " + inputImagesOrVideo.length +
                    " InputImageOrVideo objects of the following history entry: " + historyEntry.getTimestamp());

            if (AppConstants.getInstance().isObjectDetectionEnabled()) {
                Logger.info(LOG_TAG, "Initializing the detector.");
                detector = new ObjectDetector();
            }

            for (InputImageOrVideo inputImageOrVideo : inputImagesOrVideo) {

                // The cast follows isVideo; an input whose flag disagrees with its runtime class
                // would throw ClassCastException here.
                if (inputImageOrVideo.isVideo()) {
                    processInputVideo(historyEntry, (VideoInput) inputImageOrVideo);
                } else {
                    processInputImage(historyEntry, (ImageInput) inputImageOrVideo);
                }

            }

            // This IllegalArgumentException is not caught below. Only the finally block runs, so
            // no broadcast of either kind is sent.
            if (historyEntry.getRepresentingInputImageOrVideo() == null)
                throw new IllegalArgumentException("inputImageOrVideo must not be null for this history entry");
            // Originals are deleted only after every input has been processed. A
            // BitmapLoadingFailed from any input jumps to the catch, so nothing is deleted and
            // only the failure broadcast goes out.
            deleteOriginalInputFiles(inputImagesOrVideo);
            broadcastSuccess(historyEntry.getRepresentingInputImageOrVideo().getUri());

        } catch (BitmapLoadingFailed bitmapLoadingFailed) {
            Logger.error(LOG_TAG, "Could not save bitmap(s) for history entry: " + bitmapLoadingFailed);
            Logger.logException(bitmapLoadingFailed);
            broadcastFailure();
        } finally {
            if (detector != null) {
                detector.close();
                detector = null;
            }
            // Clearing the field keeps a recycled or stale bitmap from being compared against by
            // the next intent.
            storedHighQualityBitmap = null;
            myTrace.stop();
        }

    }

    /**
     * Each input has its own try block, so one failed deletion is logged and the loop goes on with
     * the rest.
     */
    private static void deleteOriginalInputFiles(InputImageOrVideo[] inputImagesOrVideo) {
        Logger.debug(LOG_TAG, "Deleting original input files from internal storage.");

        for (InputImageOrVideo inputImageOrVideo : inputImagesOrVideo) {
            // Only CAMERA-sourced inputs are deleted; media from other sources is left in place.
            if (inputImageOrVideo.getSource() == InputSource.CAMERA) {
                try {
                    Uri inputFile = inputImageOrVideo.getOriginalUri();

                    if (!inputImageOrVideo.isVideo()) {
                        // For images, use ContentResolver to delete the file
                        final ContentResolver contentResolver = MainApp.getAppContext().getContentResolver();
                        final int rowsDeleted = contentResolver.delete(inputFile, null, null);
                        // A result of zero rows counts as a failure and becomes an IOException,
                        // which the catch below logs.
                        if (rowsDeleted <= 0) {
                            throw new IOException("Could not delete camera file via ContentResolver: " + inputFile);
                        }
                        Logger.info(LOG_TAG, "Successfully deleted camera file via ContentResolver: " + inputFile);
                    } else {
                        // For other file types, get the real path and use File delete
                        final String realFilePath = FileHandler.getRealPath(inputFile);
                        if (realFilePath == null) {
                            throw new IOException("Could not get real path for camera file URI: " + inputFile);
                        }

                        // Delete the original camera file
                        final File originalCameraFile = new File(realFilePath);
                        // A file that is already gone is only logged at debug level, not treated
                        // as an error.
                        if (originalCameraFile.exists()) {
                            if (originalCameraFile.delete()) {
                                Logger.info(LOG_TAG, "Successfully deleted camera file: " + realFilePath);
                            } else {
                                throw new IOException("Could not delete camera file: " + realFilePath);
                            }
                        } else {
                            Logger.debug(LOG_TAG, "Camera file already deleted or does not exist: " + realFilePath);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(LOG_TAG, "Error deleting camera file: " + e.getMessage());
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions from the loading calls leave this method
     * without being declared, so they pass through onHandleIntent's catch, which only handles
     * BitmapLoadingFailed.
     */
    @SneakyThrows
    private void processInputImage(HistoryEntry historyEntry, ImageInput imageInput) throws BitmapLoadingFailed {
        Trace myTrace = FirebasePerformance.startTrace("imageSaverServiceProcessInputImage");
        Logger.verbose(LOG_TAG, "Processing one individual input image for the history entry.", false);
        Uri inputUri = imageInput.getUri();

        if (!FileHandler.isImage(inputUri)) {
            BitmapLoadingFailed bitmapLoadingFailed = new BitmapLoadingFailed("The given uri (" + inputUri + ") should point to an image file, but it doesn't: " + FileHandler.getMimeType(inputUri));
            // The trace is stopped by hand before each throw, because this method has no finally
            // block.
            myTrace.stop();
            throw bitmapLoadingFailed;
        }

        Bitmap originalBitmap = FileHandler.loadBitmap(inputUri);

        boolean isMainImage;
        if (historyEntry.getRepresentingInputImageOrVideo() == null) {
            myTrace.stop();
            throw new IllegalArgumentException("inputImageOrVideo must not be null for this history entry");
        } else {
            // Equality with the representing input decides whether this image also produces the
            // cropped and high-quality bitmaps; every other image yields only a classifiable
            // bitmap.
            isMainImage = historyEntry.getRepresentingInputImageOrVideo().equals(imageInput);
        }
        deriveAndPassBitmapVariants(originalBitmap, historyEntry, imageInput, isMainImage, imageInput.useOriginalAsClassifiable());

        // The original is kept when the entry holds that same instance as its cropped or high-quality bitmap.
        if (historyEntry.peekBitmapCropped() != originalBitmap && storedHighQualityBitmap != originalBitmap)
            originalBitmap.recycle();
        myTrace.stop();
    }

    @SneakyThrows
    private void processInputVideo(HistoryEntry historyEntry, VideoInput videoInput) throws BitmapLoadingFailed {
        Trace myTrace = FirebasePerformance.startTrace("imageSaverServiceProcessInputVideo");
        Uri inputUri = videoInput.getUri();

        if (!FileHandler.isVideo(inputUri)) {
            BitmapLoadingFailed bitmapLoadingFailed = new BitmapLoadingFailed("The given uri (" + inputUri + ") should point to a video file, but it doesn't: " + FileHandler.getMimeType(inputUri));
            myTrace.stop();
            throw bitmapLoadingFailed;
        }

        // The loop below indexes the extracted list from 0 up to this count, so it assumes
        // extractFrames returned at least nbFrames entries, with null for any frame that failed.
        final int nbFrames = AppSettings.getInstance().getFramesNumber();
        final List<Bitmap> framesBitmaps;
        try {
            framesBitmaps = VideoFrameExtractor.extractFrames(inputUri, nbFrames, 6_000_000);
        } catch (RuntimeException e) {
            myTrace.stop();
            // Runtime failures while opening the video are wrapped in BitmapLoadingFailed, so
            // onHandleIntent sends the failure broadcast for them.
            throw new BitmapLoadingFailed("The video (" + inputUri + ") could not be opened.", e);
        }
        for (int i = 0; i < nbFrames; i++) {
            Bitmap bitmap = framesBitmaps.get(i);
            if (bitmap != null) {
                // The first frame is the main frame when this video is the representing input.
                deriveAndPassBitmapVariants(bitmap, historyEntry, videoInput, /*isMainFrame*/ i == 0 && videoInput.equals(historyEntry.getRepresentingInputImageOrVideo()), false);
                if (historyEntry.peekBitmapCropped() != bitmap && storedHighQualityBitmap != bitmap)
                    bitmap.recycle();
            } else if (i == 0) {
                myTrace.stop();
                throw new BitmapLoadingFailed("The main frame could not be loaded.");
            } else {
                final String errorMessage = "The video frame " + i + "/" + nbFrames + " could not be loaded.";
                Logger.error(LOG_TAG, errorMessage);
                Logger.logException(new RuntimeException(errorMessage));
            }
        }
        myTrace.stop();
    }

    /**
     * Always stores one classifiable bitmap. It stores the cropped and high-quality bitmaps only
     * when storeCroppedAndHq is true, and it returns without recycling anything it received.
     */
    private void deriveAndPassBitmapVariants(Bitmap originalBitmap, HistoryEntry historyEntry, InputImageOrVideo inputImageOrVideo, boolean storeCroppedAndHq, boolean useOriginalAsClassifiable) {
        Bitmap classifiableBitmap;
        Bitmap croppedBitmap = originalBitmap;
        Trace myTrace = FirebasePerformance.startTrace("imageSaverServiceDeriveAndPassBitmapVariants");
        // When detection is off or the caller asks for the original, both variants are the
        // original bitmap itself.
        if (AppConstants.getInstance().isObjectDetectionEnabled() && !useOriginalAsClassifiable) {
            DetectionResult results = detector.detect(originalBitmap);

            List<Classification> recognitions = results.getRecognitions();
            Logger.info(LOG_TAG, "Object detection found " + recognitions.size() + " recognitions.");
            for (Classification recognition : recognitions) {
                Logger.info(LOG_TAG, recognition.toString());
            }


            Classification classification = results.getBestForClassification();
            if (classification != null) {
                Logger.info(LOG_TAG, "Cropping the best guess for classification: " + classification);
                double scaleFactor;
                // The classifiable crop uses its own scale factor for full-body labels and another
                // for all other labels. The preview crop further down uses one fixed factor for
                // every label.
                if (classification.getLabel().getBodyType() == BodyType.FULL_BODY) {
                    scaleFactor = 1.175;  // for full body images
                } else {
                    scaleFactor = 3;      // for other images
                }
                classifiableBitmap = classification.getBoundingBox().clipTo(originalBitmap).makeSquare(true).scale(scaleFactor, true).crop(originalBitmap);
                // The crop is brought to 299x299 here, and storeClassifiableBitmap later resizes
                // it to 299x299 once more.
                classifiableBitmap = Bitmap.createScaledBitmap(classifiableBitmap, 299, 299, true);
            } else {
                classifiableBitmap = originalBitmap;
            }

            classification = results.getBestForPreview();
            if (classification != null) {
                Logger.info(LOG_TAG, "Cropping the best guess for the cropped preview image: " + classification);
                double scaleFactor = 1.25;  // for full body and other images
                croppedBitmap = classification.getBoundingBox().clipTo(originalBitmap).makeSquare(true).scale(scaleFactor, true).crop(originalBitmap);
            } else {
                croppedBitmap = originalBitmap;
            }

        } else {
            croppedBitmap = originalBitmap;
            classifiableBitmap = croppedBitmap;
        }

        storeClassifiableBitmap(classifiableBitmap, historyEntry, inputImageOrVideo);

        // The cropped bitmap must be stored before the high-quality one. storeHighQualityBitmap
        // compares against peekBitmapCropped to avoid recycling the instance the entry now holds
        // as cropped.
        if (storeCroppedAndHq) {
            storeCroppedBitmap(croppedBitmap, historyEntry, inputImageOrVideo);
            storeHighQualityBitmap(originalBitmap, historyEntry, inputImageOrVideo);
        }
        myTrace.stop();
    }

    private void storeClassifiableBitmap(Bitmap inputBitmap, HistoryEntry historyEntry, InputImageOrVideo inputImageOrVideo) {
        Logger.verbose(LOG_TAG, "process classifiable bitmap.", false);
        Bitmap classifiableBitmap = createResizedBitmap(inputBitmap, inputImageOrVideo, 299, 299);

        Logger.verbose(LOG_TAG, "Set and store classifiable bitmap.", false);
        // One classifiable bitmap is added per call, so a multi-image entry or a multi-frame video
        // adds several.
        historyEntry.addBitmapClassifiable(classifiableBitmap);
    }

    private void storeCroppedBitmap(Bitmap inputBitmap, HistoryEntry historyEntry, InputImageOrVideo inputImageOrVideo) {
        Logger.verbose(LOG_TAG, "process cropped bitmap.", false);
        Bitmap resizedBitmap = createResizedBitmap(inputBitmap, inputImageOrVideo, 1280, 1280);

        Logger.verbose(LOG_TAG, "Set and store cropped bitmap.", false);
        // This is a setter, not an add, so only one cropped bitmap is kept per entry; the
        // main-input rule means one call per entry.
        historyEntry.setBitmapCropped(resizedBitmap);
    }

    private void storeHighQualityBitmap(Bitmap hqBitmap, HistoryEntry historyEntry, InputImageOrVideo inputImageOrVideo) {
        Bitmap previousBitmap = hqBitmap;
        hqBitmap = BitmapScaler.limitToMaxSize(hqBitmap);
        // The unscaled input is recycled only when limitToMaxSize returned a new instance and the
        // entry does not hold the input as its cropped bitmap.
        if (hqBitmap != previousBitmap && previousBitmap != historyEntry.peekBitmapCropped()) {
            previousBitmap.recycle();
        }

        boolean bitmapAlreadyInUse = false;
        if (!inputImageOrVideo.isVideo()) {  // Only handle images.
            Uri origFileUri = inputImageOrVideo.getUri();
            try {
                previousBitmap = hqBitmap;
                // bitmapAlreadyInUse is always false on this path.
                hqBitmap = ImageOrientation.correctOrientation(hqBitmap, origFileUri, bitmapAlreadyInUse);
                if (hqBitmap != previousBitmap && previousBitmap != historyEntry.peekBitmapCropped()) {
                    previousBitmap.recycle();
                }
            } catch (IOException ignored) {
                Logger.error(LOG_TAG, "Could not read orientation in the original image.");
            }
        }
        Logger.verbose(LOG_TAG, "Set and store hq bitmap.", false);
        // Recording the instance lets processInputImage and processInputVideo skip recycling it
        // after the derive step.
        storedHighQualityBitmap = hqBitmap;
        historyEntry.setBitmapHighQuality(hqBitmap);
    }

    private Bitmap createResizedBitmap(Bitmap inputBitmap, InputImageOrVideo inputImageOrVideo, int widthPx, int heightPx) {
        Uri inputUri = inputImageOrVideo.getUri();
        Preconditions.checkNotNull(inputBitmap, "The given bitmap must not be null");
        Preconditions.checkNotNull(inputUri, "The given inputUri must not be null");
        // A recycled bitmap can't be scaled, so it is rejected here with a clear message instead
        // of failing inside the scaler.
        if (inputBitmap.isRecycled())
            throw new IllegalArgumentException("The given bitmap is recycled");
        Bitmap previousBitmap = inputBitmap;
        inputBitmap = BitmapScaler.prepareForScaling(inputBitmap, false);
        Bitmap resizedBitmap = BitmapScaler.scaleTo(inputBitmap, widthPx, heightPx);
        // The prepared bitmap is recycled only if it is an intermediate: neither the caller's
        // bitmap nor the one scaleTo returned.
        if (inputBitmap != previousBitmap && inputBitmap != resizedBitmap) {
            inputBitmap.recycle();
        }

        try {
            if (inputImageOrVideo.isVideo())  // Only handle images.
                return resizedBitmap;
            // The flag is true when scaling produced a new bitmap that nothing else references.
            boolean bitmapAlreadyInUse = resizedBitmap != previousBitmap;
            Bitmap unrotatedBitmap = resizedBitmap;
            resizedBitmap = ImageOrientation.correctOrientation(resizedBitmap, inputUri, bitmapAlreadyInUse);
            // Never recycle the caller's bitmap, only intermediate ones
            if (unrotatedBitmap != previousBitmap && unrotatedBitmap != resizedBitmap) {
                unrotatedBitmap.recycle();
            }
            return resizedBitmap;
        } catch (IOException ignored) {
            Logger.error(LOG_TAG, "Could not read orientation in the original image.");
            return resizedBitmap;
        }
    }

    private void broadcastSuccess(Uri latestImageUri) {
        Logger.info(LOG_TAG, "image service is done: " + latestImageUri);
        Intent broadcastIntent = new Intent("com.quarinex.catscanner.BROADCAST_IMAGES_SAVED_SUCCESSFULLY");
        // A random UUID is appended so every broadcast carries a distinct ID, even when two of
        // them share an action.
        broadcastIntent.putExtra("com.quarinex.catscanner.EXTRA_INTENT_ID", "com.quarinex.catscanner.BROADCAST_IMAGES_SAVED_SUCCESSFULLY" + UUID.randomUUID().toString());
        // setPackage limits delivery to receivers inside this app's own package.
        broadcastIntent.setPackage(MainApp.getAppContext().getPackageName());
        sendBroadcast(broadcastIntent);
    }

    private void broadcastFailure() {
        Logger.error(LOG_TAG, "cropped image service is done, but didn't succeed.");
        Intent broadcastIntent = new Intent("com.quarinex.catscanner.BROADCAST_IMAGES_SAVED_ERROR");
        broadcastIntent.putExtra("com.quarinex.catscanner.EXTRA_INTENT_ID", "com.quarinex.catscanner.BROADCAST_IMAGES_SAVED_ERROR" + UUID.randomUUID().toString());
        broadcastIntent.setPackage(MainApp.getAppContext().getPackageName());
        sendBroadcast(broadcastIntent);
    }

    public static void start(HistoryEntry historyEntry) {
        Context context = MainApp.getAppContext();
        Preconditions.checkNotNull(context, "The given context must not be null");

        Logger.info(LOG_TAG, "Starting image service for the following history entry: " + historyEntry.getTimestamp());

        Intent intent = new Intent(context, ImageSaverService.class);
        // Only the timestamp goes into the intent; onHandleIntent looks the entry up again through
        // HistoryStore.getEntryFromIntent.
        intent.putExtra("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP", historyEntry.getTimestamp());
        context.startService(intent);
    }

}
