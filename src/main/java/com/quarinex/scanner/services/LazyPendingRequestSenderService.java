package com.quarinex.scanner.services;

import feedback.AppResultFeedback;
import feedback.AppUserFeedback;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.persisting.persistable.ResultFeedbackStore;
import com.quarinex.scanner.persisting.persistable.UserFeedbackStore;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import requests.PendingRequest;

/**
 * This service is used to process the persisted {@link PendingRequest}s.
 */

public class LazyPendingRequestSenderService extends JobIntentService {
    private static final String LOG_TAG = LazyPendingRequestSenderService.class.getSimpleName();

    /**
     * Static, so it is shared by all callers in the process. It is set before enqueueing and
     * cleared when onHandleWork finishes, whether or not an exception occurred.
     */
    private static boolean isProcessing = false;

    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService expects the same job id for every enqueue of the same service class.
        JobIntentService.enqueueWork(context, LazyPendingRequestSenderService.class, 1, intent);
    }

    /**
     * Enqueues the processing of all pending requests, unless a processing is already running.
     */
    public static void enqueueProcessing() {
        // Checked and set without synchronisation. A caller arriving while it is true is dropped,
        // not queued.
        if (!isProcessing) {
            isProcessing = true;

            // The intent carries no data. The work reads everything it needs from the stores.
            Intent intent = new Intent();
            Context appContext = MainApp.getAppContext();
            enqueueWork(appContext, intent);
        } else {
            Logger.verbose(LOG_TAG, "There is already a running service for processing LazyPendingRequests. Skipping the new request.", false);
        }
    }

    /**
     * @see #onHandleWork(Intent)
     */
    private void onProcessingCompleted() {
        Logger.debug(LOG_TAG, "LazyPendingRequests processing completed.");
        isProcessing = false;
    }

    @Override
    protected void onHandleWork(Intent intent) {

        try {
            Logger.debug(LOG_TAG, "LazyPendingRequests processing begin.");

            // Collect all the pending requests
            List<PendingRequest> pendingRequests = new ArrayList<>();

            // put all the persisted lazy user feedback to process
            List<AppUserFeedback> userFeedbackRequests = UserFeedbackStore.getInstance().loadAll(true);
            for (AppUserFeedback userFeedback : userFeedbackRequests) {
                pendingRequests.add(userFeedback);
            }

            // put all the persisted lazy result feedback to process
            List<AppResultFeedback> resultFeedbackRequests = ResultFeedbackStore.getInstance().loadAll(true);
            for (AppResultFeedback resultFeedback : resultFeedbackRequests) {
                pendingRequests.add(resultFeedback);
            }

            // When offline or with nothing found, nothing is sent, but the run still completes and
            // clears the flag.
            if(!pendingRequests.isEmpty()) {
                Logger.info(LOG_TAG, "Found " + pendingRequests.size() + " LazyPendingRequests.");
                if (NetworkUtils.isOnline(this)) {
                    for (PendingRequest pendingRequest : pendingRequests) {
                        // An exception from one send skips the remaining requests.
                        pendingRequest.send();
                    }
                } else {
                    Logger.info(LOG_TAG, "No Internet connection. Skipping LazyPendingRequests processing. Done.");
                }
            } else {
                Logger.info(LOG_TAG, "No LazyPendingRequests found. Done.");
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Error while trying to process LazyPendingRequests.");
            Logger.logException(e);
        } finally {
            onProcessingCompleted();
        }

    }
}
