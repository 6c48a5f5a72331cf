/*
 * Runs one classification for the inference screen and decides how the run ends. onCreate gets a
 * history entry, either from the arguments or, for a rerun, by duplicating an older entry in a
 * background task. It then makes sure the entry's images are saved and asks ClassificationService
 * to classify it. Two broadcast receivers handle the image-saving and classification outcomes:
 * each reload refreshes the entry from HistoryStore, and the run then either delivers the result
 * or cancels. sendInferenceResult and cancelWithReason share the cancelled and resultSent flags
 * under cancelLock, so a result and a cancel exclude each other. Pausing defers both until
 * onResume, and users without premium wait a fixed minimum time before the result opens.
 */
package inference;

import app.stats.ClassificationProcessStats;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.SystemClock;
import android.widget.Toast;

import app.notification.AppSettings;
import app.resolvable2.ReceiverRegistry;
import app.user.AuthUser;
import app.user.BaseUser;

import media.InputImageOrVideo;
import media.InputSource;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.R;
import com.quarinex.scanner.activities.InferenceActivity;
import com.quarinex.scanner.exceptions.NoValidHistoryEntryIntentException;
import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailed;
import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailedBrokenModelFiles;
import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailedUnknownReason;
import com.quarinex.scanner.gui.Notifications;
import com.quarinex.scanner.history.HistoryEntry;
import com.quarinex.scanner.history.HistoryStore;
import com.quarinex.scanner.services.ClassificationService;
import com.quarinex.scanner.services.DownloadService;
import com.quarinex.scanner.services.ImageSaverService;
import com.quarinex.scanner.shopping.BillingHelperProvider;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.MemoryMonitor;
import com.quarinex.scanner.utils.Preconditions;

import java.util.LinkedList;
import java.util.List;

/**
 *
 * This Fragment controls the behavior of {@link InferenceActivity}.
 *
 */
public class InferenceFragment extends BaseFragment {

    private final static String logTag = "f";

    /**
     * The delay it takes for the "slow device with camcorder" hint to be shown.
     */
    public final static int SLOW_DEVICE_HINT_DELAY_MS = Math.round(13f * 2000f);

    /**
     * Set when startClassification could not reach the service while the fragment was paused or
     * not resumed. onResume then retries once, provided no cancel is waiting and the entry still
     * has no result.
     */
    private boolean retryPending = false;

    /**
     * True between onPause and onResume. While it is set, cancelWithReason only stores a pending
     * cancel and canSendResult returns false, so nothing is handed to an activity in the
     * background.
     */
    private boolean paused;

    /**
     * The InferenceActivity this fragment is attached to.
     */
    private InferenceActivity activity;

    /**
     * Non-null only while registered. registerReceivers and unregisterReceivers test for null, so
     * calling either one repeatedly does no harm.
     */
    private ImageSaverReceiver imageSaverReceiver = null;
    /**
     * Holds information about results arriving from the classification process.
     */
    private ClassificationReceiver classificationReceiver = null;

    /**
     * Whether this inference reruns an older history entry.
     */
    private boolean rerun;

    /**
     * Created in every onCreate and added as the single element of asyncTasks, but executed only
     * for reruns.
     */
    private RerunLoadTask rerunTask;

    /**
     * The time the inference was started in milliseconds since boot (see {@link SystemClock#uptimeMillis()}),
     * the clock the handler's delays run on.
     */
    private long startTime;

    /**
     * Whether the inference has been cancelled. Once set to true, it cannot be set to false again.
     */
    private boolean cancelled = false;

    /**
     * Whether the inference result was already sent.
     */
    private boolean resultSent = false;

    /**
     * This object is locked whenever states ({@link #cancelled} or {@link #resultSent}) are
     * changed to make changes in these attributes and the actions depending on them atomic.
     */
    private final Object cancelLock = new Object();

    /**
     * A cancel that was deferred because the fragment was paused. onResume posts it and clears the
     * field, and while it is set the classification retry in onResume is skipped.
     */
    private Runnable pendingCancel = null;

    /**
     * A handler to post the result sending and cancel callbacks.
     */
    private Handler handler;
    /**
     * A handler to run the delayed slow device hint.
     */
    private Handler delayHandler;

    /**
     * Built from the binder when ClassificationService connects and set back to null when the
     * connection is lost unexpectedly.
     */
    private Messenger serviceMessenger = null;

    /**
     * Stores the history entry associated with this inference task.
     * <p>
     * For reruns, the history entry is null until it gets loaded by the {@link RerunLoadTask}.
     */
    private HistoryEntry historyEntry = null;

    /**
     * The list of all asynchronous tasks that are cancelled when the inference is cancelled.
     */
    private List asyncTasks;

    /**
     * Whether the onActivityCreated of the activity has completed.
     */
    private boolean activityCreated;
    /**
     * Whether the images are ready to be analyzed.
     */
    private boolean imagesReady ;
    /**
     * Holds the return value of bindService from onStart and is also set on connection. onStop
     * unbinds only while it is true, so unbindService is not called without a successful bind.
     */
    private boolean serviceBound;
    /**
     * Timestamp of the history entry to rerun, read from the arguments. The value 0 means the
     * extra is absent, and onCreate then rejects the rerun request.
     */
    private long originalTimestamp;
    /**
     * Saves a Broadcast id because the receiving mechanism is not unique guaranteed.
     * Meaning receiving a broadcast can happen more than one time.
     */
    private String lastIntentId;

    /**
     * Cancels the inference without an additional exception.
     */
    public void cancel(CancelReason reason) {
        // Works for every reason except GENERIC_ERROR, which requires an exception and must go
        // through cancelWithReason.
        cancelWithReason(reason, null);
    }

    /**
     * Acts at most once per run. While paused it queues itself for onResume. Otherwise it acts
     * only if no result was sent yet: it marks the run cancelled and sent, tears down receivers,
     * services, tasks and callbacks, decides whether the history entry survives, and leaves the
     * screen in the way the reason requires.
     */
    public void cancelWithReason(CancelReason reason, ClassificationFailed mlBackendException) {
        // The state flags and the actions depending on them are changed atomically.
        synchronized (cancelLock) {
            // The call is captured with its arguments and replayed by onResume. A later call while
            // still paused overwrites the earlier pending one.
            if(paused) {
                Logger.warn(logTag, "Delaying the cancelling, because the fragment is paused.");
                // onResume runs this pending runnable.
                pendingCancel = new Runnable() {
                    @Override
                    public void run() {
                        cancelWithReason(reason, mlBackendException);
                    }
                };
            } else if (!resultSent) {
                // Both flags are set before any teardown. A concurrent openResultScreen or a
                // second cancel therefore finds resultSent true and does nothing.
                cancelled = true;
                resultSent = true;
                // Failures in this block are only logged, so the history-entry handling and the
                // navigation below still run.
                try {
                    Logger.setCustomKey("CANCELLED_LAST_RUN", true);
                    Logger.info(logTag, "Cancelling current inference task");

                    // asyncTasks only ever holds rerunTask. Any other size throws, and the catch
                    // below logs it; the remaining teardown steps in this block are then skipped.
                    if (asyncTasks.size() != 1)
                        throw new RuntimeException("Found an invalid number of asynchronous tasks (" + asyncTasks.size() + " instead of 1).");

                    // A GENERIC_ERROR must carry its exception, because that exception is handed
                    // to openErrorActivity further down.
                    if(reason == CancelReason.GENERIC_ERROR) {
                        Preconditions.checkNotNull(mlBackendException, "You must not cancel the inference with an generic error without specifying " +
                                "an additional exception object.");
                    }

                    Logger.verbose(logTag, "Cancelling current inference task: unregister background receivers");
                    // Unregistering comes first, so no later image-saver or classification
                    // broadcast reaches this fragment.
                    unregisterReceivers();
                    Logger.verbose(logTag, "Cancelling current inference task: stop background services");
                    activity.stopService(new Intent(activity, ImageSaverService.class));
                    ClassificationService.stopClassification();
                    Logger.verbose(logTag, "Cancelling current inference task: stop " + asyncTasks.size() + " async tasks");
                    for (AsyncTask asyncTask : (List<AsyncTask>)asyncTasks) {
                        // For rerunTask, cancel(true) makes isCancelled true. doInBackground
                        // checks this and deletes a duplicate it finishes creating after the
                        // cancel.
                        asyncTask.cancel(true);
                    }
                    Logger.verbose(logTag, "Cancelling current inference task: remove delayed callbacks");
                    // Passing null removes every callback and message: pending result sends on
                    // handler and the slow-device hint on delayHandler.
                    handler.removeCallbacksAndMessages(null);
                    delayHandler.removeCallbacksAndMessages(null);
                } catch (Exception exception) {
                    Logger.warn(logTag, "Error while cancelling inference: " + exception);
                }

                // An entry that lacks the data needed for a later attempt is deleted. One with
                // enough data is kept, so it can be finalized another time.
                if (historyEntry != null) {
                    if (!historyEntry.hasMinimumDataToStayAlive()) {
                        Logger.warn(logTag, "History entry does not have enough information " +
                                "to be kept alive for another try.");
                        historyEntry.delete();
                    } else {
                        Logger.info(logTag, "History entry has enough data to be kept, so " +
                                "we can try again to finalize this entry another time.");
                    }
                } else {
                    // A null entry here means either that a rerun's duplicate is still being
                    // created in RerunLoadTask, or that loading the entry failed.
                    if (rerun) {
                        Logger.warn(logTag, "Cancelling a rerun before the associated history " +
                                "entry could be duplicated. " +
                                "In rare situations the duplicate may still get " +
                                "finalized without being deleted.");
                    } else {
                        Logger.warn(logTag, "Cancelling a non-rerun inference that never " +
                                "obtained its history entry (it could not be loaded from disk).");
                    }
                }

                // Only IMG_ERROR shows the cancelled toast.
                if (reason == CancelReason.IMG_ERROR) {
                    Toast.makeText(MainApp.getAppContext(), R.string.toast_inference_cancelled, Toast.LENGTH_LONG).show();
                }
                if (reason == CancelReason.GENERIC_ERROR) {
                    // Broken model files also show a toast and request a fresh download of the
                    // offline files, before the error screen opens.
                    if (mlBackendException instanceof ClassificationFailedBrokenModelFiles) {
                        Logger.error(logTag, "Model files seem to be broken. Cancelling inference " +
                                "and trying to re-download the offline files.");
                        Toast.makeText(MainApp.getAppContext(), R.string.toast_generic_error_retry_offline_files, Toast.LENGTH_LONG).show();
                        DownloadService.requestDownloadIfAppropriate();
                    }
                    // GENERIC_ERROR opens the error screen. USER and IMG_ERROR finish the activity
                    // like a back press. OOM keeps the screen open for the dialog below.
                    activity.openErrorActivity(mlBackendException);
                } else if (reason != CancelReason.OOM)
                    activity.finishBackPressedDefault();
            }
        }

        // This runs outside the lock and outside the paused and resultSent checks, so every call
        // with OOM shows the dialog.
        if(reason == CancelReason.OOM) {
            activity.showOutOfMemoryDialog();
        }
    }

    /**
     * Does nothing until imagesReady is set. If the request fails while the app is in the
     * foreground and the separate process was in use, it switches to main-process classification
     * and tries once more. If the main process also fails, the run is cancelled with
     * GENERIC_ERROR. In the background it only sets retryPending.
     */
    private synchronized void startClassification() {
        if (imagesReady) {
            Logger.info(logTag, "Preparing classification request.");
            // A successful request clears any earlier retry flag.
            if (ClassificationService.requestClassification(getHistoryEntry())) {
                retryPending = false;
                return;
            }
            if (!paused && isResumed()) {
                if (AppSettings.getInstance().isMainProcessClassification()) {
                    Logger.error(logTag, "Could not start the classification service even " +
                            "in the main process. Redirecting to the error screen.");
                    cancelWithReason(CancelReason.GENERIC_ERROR,
                            new ClassificationFailedUnknownReason("Could not start the " +
                                    "classification service (process is bad).", AppSettings
                                    .getInstance().getClassificationProcessInfo()));
                } else {
                    Logger.warn(logTag, "Separate classification process unavailable - " +
                            "permanently switching to main-process classification and retrying.");
                    // The setting is stored before the recursive call. A second failure therefore
                    // takes the main-process branch and cancels, so the recursion stops after one
                    // retry.
                    AppSettings.getInstance().setMainProcessClassification(true);
                    startClassification();
                }
            } else {
                Logger.warn(logTag, "Could not start the classification service while the app is in the background. Will retry on resume.");
                retryPending = true;
            }
        } else {
            Logger.warn(logTag, "not ready to classify yet, because at least one required image is not yet ready");
        }
    }

    /**
     * Returns true only if every element is non-null and comes from the gallery. An empty array
     * would give true, but showGalleryNote returns before calling this for empty input.
     */
    private static boolean allFromGallery(InputImageOrVideo[] inputs) {
        for (InputImageOrVideo in : inputs) {
            if (in == null || in.getSource() != InputSource.GALLERY) return false;
        }
        return true;
    }

    /**
     * Returns how many milliseconds are still to wait before the result is shown. Without premium
     * it is 13000 minus the time since startTime; with premium it is 0 minus that time. Example:
     * without premium after 4000 ms the result is 9000. After 20000 ms it is -7000, and a value of
     * 0 or less means no wait.
     */
    private long remainingDelay() {
        long delayMs = 0;
        if (!BillingHelperProvider.getInstance().hasPremium()) {
            delayMs = 13000;
        }

        // startTime and this value both come from uptimeMillis, the same clock the handlers use
        // for postDelayed.
        long elapsed = SystemClock.uptimeMillis() - startTime;
        return delayMs - elapsed;
    }

    /**
     * Each image-saver broadcast reloads the entry and updates the shown media. A success
     * broadcast marks the images ready once per distinct intent id, which starts classification.
     * An error broadcast cancels with IMG_ERROR.
     */
    private class ImageSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent id lets a repeated delivery of the same success broadcast be dropped.
            String id = intent.getStringExtra("com.quarinex.catscanner.EXTRA_INTENT_ID");

            Logger.info(logTag, "Receiving local broadcast signal " + intent.getAction() + " (id: " + id);

            Logger.info(logTag, "Refreshing the local history entry to get the latest images.");
            // Reloading makes the images written by the saver visible in the entry. A missing or
            // deleted entry cancels the run instead.
            HistoryEntry recent = HistoryStore.getInstance().reload(historyEntry, false, false);
            if (recent == null || recent.isDeleted()) {
                Logger.logException(new IllegalStateException("The history entry " + historyEntry.getTimestamp() + " disappeared while waiting for the image saver. " +
                        "Cancelling the inference."));
                cancel(CancelReason.IMG_ERROR);
            } else {
                historyEntry = recent;

                if (activity != null) {
                    // True only for the success broadcast; the high-quality-image broadcast and
                    // the error broadcast pass false.
                    activity.showAnalyzedMedia(intent.getAction().equals("com.quarinex.catscanner.BROADCAST_IMAGES_SAVED_SUCCESSFULLY"));
                }

                if (intent.getAction().equals("com.quarinex.catscanner.BROADCAST_IMAGES_SAVED_SUCCESSFULLY")) {
                    // Checking and setting lastIntentId under imagesLock is atomic, so two
                    // deliveries of one id start classification at most once. The imagesReady
                    // check also stops a second start from a different id.
                    synchronized (imagesLock) {
                        if (!id.equals(lastIntentId)) {
                            Logger.debug(logTag, "Receiving images are ready signal: " + id + " old: " + lastIntentId);
                            lastIntentId = id;
                            if (!imagesReady) {
                                imagesReady = true;
                                onImagesReady();
                            }
                        } else {
                            Logger.warn(logTag, "Re-Receiving images are ready signal. Ignored.");
                        }
                    }
                } else if (intent.getAction().equals("com.quarinex.catscanner.BROADCAST_IMAGES_SAVED_ERROR")) {
                    // an error occurred during saving the image
                    Logger.error(logTag, "Receiving images error signal: " + id);
                    // Reset before cancelling, so canSendResult cannot pass for this run.
                    imagesReady = false;
                    cancel(CancelReason.IMG_ERROR);
                }
            }
        }

    }
    /**
     * Guards lastIntentId and the imagesReady transition in ImageSaverReceiver.
     */
    private final Object imagesLock = new Object();

    /**
     * Handles classification broadcasts. A finished entry with the current timestamp is reloaded,
     * synced and sent. OOM and generic failures cancel the run. A killed service triggers a
     * restart while no result is stored. A report of a missing entry is fatal only for the current
     * entry of a run still in progress. Finished, restart and missing-entry broadcasts that arrive
     * before a rerun's duplicate exists are ignored.
     */
    private class ClassificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("com.quarinex.catscanner.EXTRA_INTENT_ID");

            Logger.info(logTag, "Receiving global broadcast signal " + intent.getAction() + " (id: " + id);

            if (intent.getAction().equals("com.quarinex.catscanner.ClassificationService.BROADCAST_CLASSIFICATION_FINISHED")) {
                // -1 marks a missing extra.
                long timestamp = intent.getLongExtra("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP", -1);
                if (historyEntry == null) {
                    Logger.warn(logTag, "Ignoring finished classification of history entry " + timestamp + ", because the new history entry of this " +
                            "rerun hasn't been created yet.");
                    return;
                }
                if (timestamp == getHistoryEntry().getTimestamp()) {
                    Logger.info(logTag, "Refreshing the local history entry to get the classification results.");
                    // The result is read from this freshly reloaded copy, which replaces the entry
                    // held before.
                    HistoryEntry recent = HistoryStore.getInstance().reload(historyEntry, false, false);
                    if (recent == null || recent.isDeleted()) {
                        Logger.logException(new IllegalStateException("The history entry " + historyEntry.getTimestamp() + " disappeared while waiting for the classification. " +
                                "Cancelling the inference."));
                        cancel(CancelReason.IMG_ERROR);
                    } else {
                        historyEntry = recent;

                        // A finished broadcast for the current entry without a stored result
                        // breaks an expected rule and throws.
                        if (getHistoryEntry().getResult() == null)
                            throw new IllegalStateException("The current history entry (" + getHistoryEntry().getTimestamp() +
                                    ") does not provide a result, but it should.");

                        // Starts syncing local history entries to the remote side before the
                        // result is delivered.
                        MainApp.getApp().getDatabase().getHistoryEntrySyncer().copyLocalToRemoteTask(true, false,
                                null);

                        // This call may still have to wait for activityCreated, for a resume or
                        // for the premium delay. sendInferenceResult runs again when one of these
                        // is triggered.
                        sendInferenceResult();
                    }
                } else {
                    // A result for another entry is logged as an error and otherwise ignored, so
                    // this run keeps waiting for its own.
                    String msg = "Received a signal for a classified history entry (" + timestamp + ") which doesn't match the" +
                            " current history entry (" + getHistoryEntry().getTimestamp() + ")";
                    RuntimeException e = new RuntimeException(msg);
                    Logger.error(logTag, msg);
                    Logger.logException(e);
                }
            } else if (intent.getAction().equals("com.quarinex.catscanner.BROADCAST_OUT_OF_MEMORY_ERROR")) {
                Logger.error(logTag, "Showing OOM alert dialog to prepare app shut down.");
                cancel(CancelReason.OOM);
            } else if (intent.getAction().equals("com.quarinex.catscanner.ClassificationService.BROADCAST_CLASSIFICATION_FAILED_GENERIC")) {
                // the inference has failed due to some generic error.
                // reset inference view and prepare jump to the error screen
                ClassificationFailed mlException = (ClassificationFailed) intent.getSerializableExtra("com.quarinex.catscanner.EXTRA_CLASSIFICATION_FAILED_EXCEPTION");
                Logger.error(logTag, "Receiving generic error for failed classification: " + mlException.getMessage());
                cancelWithReason(InferenceFragment.CancelReason.GENERIC_ERROR, mlException);
            } else if (intent.getAction().equals("com.quarinex.catscanner.ClassificationService.BROADCAST_AUTO_RESTART")) {
                // the classification service has been killed; restart the classification if a result is still pending.
                if (historyEntry == null) {
                    Logger.warn(logTag, "The ClassificationService has been killed, but the new " +
                            "history entry of this rerun hasn't even been created yet. " +
                            "Nothing to restart.");

                    ClassificationProcessStats.resetInstance();
                    ClassificationProcessStats.getInstance();
                }
                else if (getHistoryEntry().getResult() == null) {
                    // A restart happens only while this run is still waiting for its result.
                    Throwable mle = new RuntimeException("The ClassificationService has " +
                            "been killed before it could send any results. " +
                            "Preparing another trial.");
                    Logger.warn(logTag, mle.getMessage());

                    ClassificationProcessStats.resetInstance();
                    ClassificationProcessStats.getInstance();

                    // A single kill produces a warning and a toast. From the second kill on, the
                    // exception is reported as well.
                    if (ClassificationProcessStats.getInstance().getNumKilledBeforeFinished() > 1) {
                        Logger.logException(mle);
                    }
                    Toast.makeText(MainApp.getAppContext(), R.string.toast_retry_classification_service_killed, Toast.LENGTH_LONG).show();
                    // startClassification checks imagesReady again, and may defer to onResume or
                    // cancel.
                    startClassification();
                }
                else {
                    Logger.info(logTag, "The ClassificationService has been killed, but " +
                            "we're not waiting for any pending results. So everything is fine.");
                }
            } else if (intent.getAction().equals("com.quarinex.catscanner.ClassificationService.BROADCAST_CLASSIFICATION_ERROR_HISTORY_ENTRY_MISSING")) {
                // Checked under cancelLock, so a cancel running at the same time decides first
                // whether this report is ignored.
                synchronized (cancelLock) {
                    long timestampReceived = intent.getLongExtra("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP", -1);
                    if (cancelled || resultSent) {
                        Logger.warn(logTag, "Ignoring failed deserialization of the current history entry " + timestampReceived + ", because we're leaving.");
                    } else if (historyEntry == null) {
                        Logger.warn(logTag, "Ignoring failed deserialization of history entry " + timestampReceived + ", because the new history entry of this " +
                                "rerun hasn't been created yet.");
                    } else if (timestampReceived == getHistoryEntry().getTimestamp()) {
                        // A failure for the current entry while the run is still active cannot be
                        // recovered and is thrown.
                        throw new RuntimeException("The current history entry " + timestampReceived + " could not be processed by the ClassificationService, although we didn't cancelled it.");
                    } else {
                        String msg = "Ignoring failed deserialization of history entry " + timestampReceived + ", because it doesn't match the" +
                                " current one (" + getHistoryEntry().getTimestamp() + ").";
                        RuntimeException e = new RuntimeException(msg);
                        Logger.error(logTag, e.getMessage());
                        Logger.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Common path once images are ready, called from onCreate, ImageSaverReceiver and
     * RerunLoadTask.onPostExecute.
     */
    private void onImagesReady() {
        Logger.info(logTag, "images are ready, trying to classify");
        startClassification();
    }

    /**
     * Registers each receiver only when its field is null, so calling this more than once
     * registers nothing twice.
     */
    private void registerReceivers() {
        if (imageSaverReceiver == null) {
            imageSaverReceiver = new ImageSaverReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.quarinex.catscanner.BROADCAST_HQ_IMAGE_SAVED");
            filter.addAction("com.quarinex.catscanner.BROADCAST_IMAGES_SAVED_SUCCESSFULLY");
            filter.addAction("com.quarinex.catscanner.BROADCAST_IMAGES_SAVED_ERROR");
            ReceiverRegistry.Companion.register(imageSaverReceiver, filter, false);
        }
        if (classificationReceiver == null) {
            classificationReceiver = new ClassificationReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.quarinex.catscanner.BROADCAST_TENSORFLOW_READY");
            filter.addAction("com.quarinex.catscanner.BROADCAST_OUT_OF_MEMORY_ERROR");
            filter.addAction("com.quarinex.catscanner.ClassificationService.BROADCAST_CLASSIFICATION_FINISHED");
            filter.addAction("com.quarinex.catscanner.ClassificationService.BROADCAST_CLASSIFICATION_ERROR_HISTORY_ENTRY_MISSING");
            filter.addAction("com.quarinex.catscanner.ClassificationService.BROADCAST_CLASSIFICATION_FAILED_GENERIC");
            filter.addAction("com.quarinex.catscanner.ClassificationService.BROADCAST_AUTO_RESTART");
            ReceiverRegistry.Companion.register(classificationReceiver, filter, true);
        }
    }

    /**
     * Setting the fields to null after unregistering makes repeated calls from cancel,
     * sendInferenceResult and onDestroy harmless.
     */
    private void unregisterReceivers() {
        if (imageSaverReceiver != null) {
            ReceiverRegistry.Companion.unregister(imageSaverReceiver);
            imageSaverReceiver = null;
        }
        if (classificationReceiver != null) {
            ReceiverRegistry.Companion.unregister(classificationReceiver);
            classificationReceiver = null;
        }
    }

    /**
     * The different reasons for the classification to be cancelled.
     */
    public enum CancelReason {
        /**
         * The inference is cancelled by the user.
         */
        USER,
        /**
         * The images or the history entry could not be provided.
         */
        IMG_ERROR,
        /**
         * The device reported an OOM problem in connection with the inference.
         */
        OOM,
        /**
         * An unexpected error occurred.
         */
        GENERIC_ERROR
    }

    /**
     * Requires that the fragment is not paused, the entry has a stored result and the images are
     * ready. The null check comes before getHistoryEntry, so that call cannot throw here.
     */
    private boolean canSendResult() {
        return !paused && historyEntry != null && getHistoryEntry().getResult() != null
                && imagesReady;
    }

    /**
     * Marks the activity's onCreate as completed. Then, calls {@link #sendInferenceResult()}
     * the first time.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.verbose(logTag, "referenced activity has completed the onCreate method");
        // Only the first completion after an attach triggers a send. onAttach resets the flag, so
        // a newly attached activity gets one more attempt.
        boolean wasNotCreated = !activityCreated;
        activityCreated = true;
        if (wasNotCreated) {
            sendInferenceResult();
        }
    }

    @Override
    public void onAttach(Context context) {
        Logger.verbose(logTag, "fragment onAttach");
        super.onAttach(context);
        // The cast only succeeds for an InferenceActivity; any other host throws
        // ClassCastException.
        activity = (InferenceActivity) context;
        activityCreated = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.verbose(logTag, "fragment onCreate");
        Logger.setCustomKey("CANCELLED_LAST_RUN", false);
        paused = false;
        imagesReady = false;
        lastIntentId = null;

        // A retained instance survives configuration changes. onCreate and the inference start
        // then run once per fragment, while onAttach and onActivityCreated run again for each new
        // activity.
        setRetainInstance(true);

        asyncTasks = new LinkedList();
        handler = new Handler();
        delayHandler = new Handler();
        // SLOW_DEVICE_HINT_DELAY_MS is 13 × 2000 = 26000 ms. The hint therefore runs 26 s after
        // onCreate, unless a result or a cancel clears delayHandler first.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getHistoryEntry throws while a rerun's duplicate is missing; the catch logs this
                // instead of crashing.
                try {
                    Logger.info(logTag, "Showing slow device on camcorder hint.");
                    // Only show the hint if the representing input is available and a video
                    if (getHistoryEntry().getRepresentingInputImageOrVideo() != null &&
                            getHistoryEntry().getRepresentingInputImageOrVideo().isVideo()) {
                        activity.showHint();
                    }
                } catch (Exception exception) {
                    RuntimeException ex = new RuntimeException("Could not show the slow device on " +
                            "camcorder hint.", exception);
                    Logger.error(logTag, "Could not show the slow device on camcorder hint.");
                    Logger.logException(ex);
                }
            }
        }, SLOW_DEVICE_HINT_DELAY_MS);
        // Created and listed for cancellation even when this is not a rerun; in that case it is
        // never executed.
        rerunTask = new RerunLoadTask();
        asyncTasks.add(rerunTask);

        final Bundle args = getArguments();
        rerun = args.getBoolean("com.quarinex.catscanner.EXTRA_RERUN", false);
        originalTimestamp = args.getLong("com.quarinex.catscanner.EXTRA_RERUN_ORIGINAL_TIMESTAMP", 0);
        // A rerun needs a non-zero original timestamp. The entry itself stays null until
        // RerunLoadTask has duplicated it.
        if (rerun) {
            if (originalTimestamp == 0) {
                throw new IllegalArgumentException("Requested a rerun, but did not receive the required EXTRA_RERUN_ORIGINAL_TIMESTAMP.");
            }
            historyEntry = null; // Not loaded yet!
        } else {
            try {
                historyEntry = HistoryStore.fromArguments(args);
            } catch (NoValidHistoryEntryIntentException e) {
                Logger.warn(logTag, "Aborting the inference: the freshly created history entry " +
                        "could not be loaded from disk. Cancelling the run.");
                Logger.logException(e);
                historyEntry = null;
                // Posted, so the cancel runs after onCreate has returned rather than in the middle
                // of setup.
                handler.post(new Runnable() {
                    @Override public void run() {
                        cancel(CancelReason.IMG_ERROR);
                    }
                });
            }
        }
        Logger.setCustomKey("Rerun", rerun);
        // The gallery note only applies to fresh runs with a loaded entry.
        if (!rerun && historyEntry != null) {
            showGalleryNote();
        }

        // Registered before any work below starts, so no broadcast caused by that work arrives
        // unhandled.
        registerReceivers();

        // Restoring the start time keeps the premium delay measured from the first start. The
        // usage count grows only on a fresh start.
        if (savedInstanceState != null) {
            Logger.warn(logTag, "restoring inference fragment state after process got killed completely");
            startTime = savedInstanceState.getLong("STATE_START_TIME");
        } else {
            startTime = SystemClock.uptimeMillis();
            BaseUser user = AuthUser.getCurrentUser();
            if(user != null) {
                user.getStats().incrementUsageCount(activity);
            }
        }

        // There are three ways to start. Reruns load in the background. Fresh entries reuse a
        // stored result, or classify at once when both the cropped and the high-quality bitmaps
        // exist, or otherwise start ImageSaverService and wait for its broadcast.
        if (rerun) {
            Logger.verbose(logTag, "starting rerun");
            rerunTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (historyEntry == null) {
            Logger.warn(logTag, "Not starting the classification, because there is no " +
                    "history entry.");
        } else {
            this.imagesReady = getHistoryEntry().isBitmapCroppedAvailable() && getHistoryEntry().isBitmapHighQualityAvailable();
            if (getHistoryEntry().getResult() != null) {
                // Re-use the existing result.
                Logger.verbose(logTag, "Re-using existing result.");
                sendInferenceResult();
            } else if(imagesReady) {
                onImagesReady();
            } else {
                ImageSaverService.start(getHistoryEntry());
            }
        }
    }

    /**
     * Several inputs that all come from the gallery are only recorded in the settings. A single
     * gallery input shows the crop info unless it is disabled. Any failure is logged and ignored,
     * so the note cannot stop the inference.
     */
    private void showGalleryNote() {
        try {
            InputImageOrVideo[] inputs = historyEntry == null ? null : historyEntry
                    .getOriginalInputMedia();
            if (inputs == null || inputs.length == 0) return;
            if (inputs.length > 1 && allFromGallery(inputs)) {
                AppSettings.getInstance().noteMultipleGalleryInputs();
                return;
            }

            if (inputs.length == 1 && historyEntry.getRepresentingInputImageOrVideo() != null &&
                    historyEntry.getRepresentingInputImageOrVideo().getSource() ==
                    InputSource.GALLERY && !AppSettings.getInstance().isGalleryCropInfoDisabled()) {
                Notifications.showInfo(activity, R.string.crop_gallery_info_2);
            }
        } catch (Exception e) {
            Logger.error(logTag, "Could not show gallery info note: " + e.getMessage());
            Logger.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        Logger.verbose(logTag, "fragment onDestroy");
        // The service is shut down here only when MemoryMonitor asks for it; otherwise it keeps
        // running.
        if (MemoryMonitor.getInstance().shouldStopServices()) {
            Logger.info(logTag, "InferenceFragment decided to stop the " +
                    "ClassificationService to save memory.");
            ClassificationService.shutDown();
        }
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.verbose(logTag, "fragment onDetach");
        super.onDetach();
        // Cleared, so the retained fragment keeps no reference to the old activity.
        // ImageSaverReceiver checks for null before using it.
        activity = null;
    }

    @Override
    public void onPause() {
        Logger.verbose(logTag, "fragment onPause");
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.verbose(logTag, "fragment onResume");
        paused = false;
        // Retries only when no cancel is waiting and the entry still has no result.
        if (retryPending && pendingCancel == null &&
                getHistoryEntry() != null && getHistoryEntry().getResult() == null) {
            retryPending = false;
            Logger.info(logTag, "Retrying previously failed classification start now " +
                    "that the app is in the foreground.");
            startClassification();
        }

        if(pendingCancel != null) {
            Logger.warn(logTag, "Running delayed cancel action.");
            // Posted on a new Handler for the current thread, so the cancel runs after onResume
            // returns. The field is cleared at once, so the cancel runs only once.
            new Handler().post(pendingCancel);
            pendingCancel = null;
        } else if (canSendResult()) {
            // Delayed sends are dropped first, because this call schedules any wait it still
            // needs.
            handler.removeCallbacksAndMessages(null);
            sendInferenceResult();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.verbose(logTag, "saving fragment state");
        // Keeps the premium delay tied to the original start if the fragment is recreated.
        outState.putLong("STATE_START_TIME", startTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * Never returns null. Code that can run before a rerun's duplicate exists checks the field
     * first, as canSendResult and several receiver branches do.
     */
    public HistoryEntry getHistoryEntry() {
        if (historyEntry == null)
            if (rerun) {
                throw new IllegalStateException("Can't access the history entry, because we're trying to rerun " +
                        "an old one, but haven't created the new one yet.");
            } else {
                throw new IllegalStateException("The InferenceFragment does not have a current history entry, " +
                        "although this is not about a rerun.");
            }
        return historyEntry;
    }

    public boolean isRerun() {
        return rerun;
    }

    /**
     * Read under cancelLock, so RerunLoadTask on its worker thread sees a cancel that was set on
     * the main thread.
     */
    public boolean wasCancelled() {
        synchronized (cancelLock) {
            return cancelled;
        }
    }

    /**
     * This method tries to send the inference result to the {@link InferenceActivity}, if it is ready. It can
     * be executed several times ignoring the calls so the result is sent only once.
     * The result is ready if the android Lifecycle of the activity has completed
     * its onCreate method, and the inference has been finished (or the result re-used from
     * an existing {@link HistoryEntry}).
     */
    private void sendInferenceResult() {
        // Each call either delivers, schedules another call, or logs and waits for a later
        // trigger: the finished broadcast, onActivityCreated or onResume.
        if (canSendResult() && activityCreated) {
            Logger.info(logTag, "sending inference result for real");
            // Receivers and the slow-device hint are removed on every pass through here, including
            // passes that only schedule a wait; doing this again is harmless.
            unregisterReceivers();
            delayHandler.removeCallbacksAndMessages(null);
            // A "nothing" result skips the unlock, the premium delay and the vibration and goes
            // straight to the activity. It is guarded by resultSent, which a cancel also sets.
            if (getHistoryEntry().getResult().isNothing()) {
                Logger.info(logTag, "result: nothing");
                synchronized (cancelLock) {
                    if (!resultSent) {
                        resultSent = true;
                        activity.sendResult();
                    }
                }
                return;
            }
            getHistoryEntry().unlockThisEntry();
            long remainingDelay = remainingDelay();
            // Example: for a premium user the value is 0 minus the elapsed time, so this branch
            // runs at once. A non-premium user 4000 ms in gets a 9000 ms post and comes back here.
            if (remainingDelay <= 0) {
                // A positive pause reposts the send after that time. The repeated pass calls
                // vibrateOnce again, and the result screen opens only on a pass where it returns 0
                // or less.
                long pause = activity.vibrateOnce();
                if (pause > 0) {
                    Logger.info(logTag, "Celebrating the result for " +
                            pause + "ms, before sending it.");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendInferenceResult();
                        }
                    }, pause);
                    return;
                }

                Logger.info(logTag, "result != \"nothing\" is available: "
                        + getHistoryEntry().getResult().getBestGuess().getBreed().getDisplayName());

                openResultScreen();
            } else {
                Logger.info(logTag, "begin waiting " + remainingDelay + "ms, " +
                        "before restarting result sending.");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(logTag, "finished waiting " + remainingDelay + "ms, " +
                                "before restarting result sending.");
                        sendInferenceResult();
                    }
                }, remainingDelay);
            }
        } else {
            Logger.info(logTag, "not yet ready to send the inference result");
        }
    }

    /**
     * Informs the activity that the final result is available, unless the inference
     * has been cancelled.
     */
    private void openResultScreen() {
        synchronized (cancelLock) {
            // Since the cancel() method also locks the cancelLock object, cancelling and
            // sending the result cannot happen at the same time.
            if (!cancelled && !resultSent) {
                resultSent = true;
                activity.sendResult();
            }
        }
    }

    /**
     * An AsyncTask responsible for loading the duplicated history entry of this rerun,
     * and deleting it if the rerun was cancelled meanwhile.
     */
    private class RerunLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Loads the history entry associated to this InferenceFragment, because reruns
         * create a new duplicate of an old history entry.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a pool thread and writes historyEntry directly. The main thread reads the
            // field in onPostExecute and in the receivers.
            historyEntry = HistoryStore.getInstance().duplicateForRerun(originalTimestamp);
            Logger.verbose(logTag, "ending rerun preparation");

            // A failed duplication is cancelled on the main thread through handler.
            if (historyEntry == null) {
                Logger.warn(logTag, "Rerun aborted: the original history entry (" + originalTimestamp + ") " +
                        "could not be loaded from disk. Cancelling the rerun.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InferenceFragment.this.cancel(CancelReason.IMG_ERROR);
                    }
                });
            } else if (wasCancelled() || isCancelled()) {
                // A cancel that arrived during duplication had no entry to clean up. It is seen
                // through the fragment flag or the task's own cancellation, and the new duplicate
                // is unlocked and deleted here unless it is already deleted.
                if (!historyEntry.isDeleted()) {
                    Logger.warn(logTag, "The current rerun has been cancelled before the original history " +
                            "entry could be duplicated. Duplication has just finished. Undoing by " +
                            "deleting the unused duplicate.");
                    historyEntry.unlockThisEntry();
                    historyEntry.delete();
                }

            }

            return null;
        }

        /**
         * Continues the rerun procedure with the not-null history entry by starting the classification.
         *
         * @param unused nothing
         */
        @Override
        protected void onPostExecute(Void unused) {
            // AsyncTask calls onPostExecute only if the task was not cancelled, so a run cancelled
            // through cancelWithReason stops after doInBackground.
            if(historyEntry == null) {
                // no valid entry. the rerun is cancelled already.
                return;
            }

            // A duplicated entry is taken as having its images ready, so classification starts
            // without ImageSaverService.
            imagesReady = true;
            onImagesReady();
        }
    }

    /**
     * Keeps the messenger of the bound {@link ClassificationService} and tracks whether the
     * service is bound.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Logger.info(logTag, "ClassificationService has been bound to the InferenceFragment.");
            // Keeps a Messenger for the service. onServiceDisconnected clears it but leaves
            // serviceBound set, because the binding stays registered until unbindService.
            serviceMessenger = new Messenger(service);
            serviceBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            Logger.error(logTag, "ClassificationService has been disconnected unexpectedly" +
                    " from the InferenceFragment. Probably its process was killed or crashed.");
            serviceMessenger = null;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(logTag, "Binding from InferenceFragment.");
        // Bound through the application context with BIND_AUTO_CREATE, which creates the service
        // if needed and keeps it running while bound.
        serviceBound = MainApp.getAppContext()
                .bindService(new Intent(MainApp.getAppContext(), ClassificationService.class), serviceConnection,
                        Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbind from the service
        if (serviceBound) {
            Logger.info(logTag, "Unbinding from InferenceFragment.");
            // Unbinds through the same application context that bindService used, since unbinding
            // must use the context the binding was made with.
            MainApp.getAppContext().unbindService(serviceConnection);
            serviceBound = false;
        }
    }
}
