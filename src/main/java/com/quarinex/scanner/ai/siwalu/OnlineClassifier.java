/*
 * Classifies images by uploading them to an inference server. classifyHistoryEntry first fetches a
 * fresh session token, builds a ResultDecoder from it and then delegates to the base class.
 * classifyOneImage sends one image as a multipart request and, when a decoder is set, passes both
 * the closed-world and open-world results of the response to it. The decoder field is state shared
 * by the two methods and is cleared after each entry. Server request failures reach callers as
 * ClassificationFailed, and every trace is stopped in a finally block.
 */
package com.quarinex.scanner.ai.siwalu;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailed;
import com.quarinex.scanner.exceptions.serverrequestfailed.ServerRequestFailed;
import com.quarinex.scanner.history.HistoryEntry;
import com.quarinex.scanner.server.inference.OnlineInferenceApiController;
import com.quarinex.scanner.server.inference.ResultDecoder;
import com.quarinex.scanner.server.inference.ServerResponsePrediction;
import com.quarinex.scanner.utils.Logger;

import config.AppConstants;
import lombok.SneakyThrows;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * This classifier uses the web-based inference server to classify images online.
 */
public class OnlineClassifier extends Classifier {

    private static final String logTag = "g";

    /**
     * The controller is created lazily on first use, and that one instance is reused for session
     * tokens and all later requests.
     */
    private OnlineInferenceApiController apiController = null;
    private OnlineInferenceApiController getApiController() {
        if (this.apiController == null) {
            this.apiController = new OnlineInferenceApiController();
        }
        return this.apiController;
    }

    /**
     * The decoder is set only while classifyHistoryEntry runs. When it is null, classifyOneImage
     * returns the server results without decoding them.
     */
    private ResultDecoder resultDecoder = null;


    @Override
    @SneakyThrows
    protected ClassificationResultBundleCombinedWorld classifyOneImage(HistoryEntry histItem, int imagePathIndex) {
        Trace onlineClassificationTrace = FirebasePerformance.startTrace("classifierOnlineClassifyOneImage");
        // Make a file of the image path, which can be used as a multipart request body:
        File imageFile = new File(histItem.getBitmapClassifiablePath(imagePathIndex));
        RequestBody filePart = RequestBody.create(MediaType.parse("image/*"), imageFile);
        // The image is sent in the form field "img" under its own file name.
        MultipartBody.Part file = MultipartBody.Part.createFormData("img", imageFile.getName(), filePart);

        // The session field is always the literal "0". The fetched session token is used only to
        // build the decoder.
        RequestBody sessionID = RequestBody.create(MediaType.parse("text/plain"), "0");
        // Send the API version along with the request.
        RequestBody apiVersion = RequestBody.create(MediaType.parse("text/plain"), AppConstants.getInstance().getApiVersion());

        Logger.info(logTag, "Sending server request.");
        Call<ServerResponsePrediction> call = this.getApiController().getApiConnection().predict(apiVersion, file, sessionID);

        ClassificationResultBundleCombinedWorld resultBundleCombinedWorld = null;
        try {
            ServerResponsePrediction response = this.getApiController().executeCall(call);
            resultBundleCombinedWorld = response.getResultBundleCombinedWorld();
            // The decoder is null when classifyOneImage is called outside classifyHistoryEntry.
            if (this.resultDecoder != null) {
                this.resultDecoder.decodeResult(resultBundleCombinedWorld.getResultClosedWorld());
                this.resultDecoder.decodeResult(resultBundleCombinedWorld.getResultOpenWorld());
            }
        } catch (ServerRequestFailed e) {
            // A ServerRequestFailed is wrapped; the trace is stopped however the call ends.
            ClassificationFailed classificationFailed = new ClassificationFailed("Online classification failed, because the classification server request failed: " + e.getMessage(), e, false);
            throw classificationFailed;
        } finally {
            onlineClassificationTrace.stop();
        }
        return resultBundleCombinedWorld;
    }

    @Override
    @SneakyThrows
    public ClassificationResultFiltered classifyHistoryEntry(HistoryEntry history) {
        Trace onlineClassificationTrace = FirebasePerformance.startTrace("classifierOnlineClassifyOneHistoryEntry");
        ClassificationResultFiltered classificationResultFiltered;
        try {

            // Fetch a fresh session token, which the decoder needs for the server results:
            this.getApiController().updateSessionToken();
            // The decoder is built before the base-class call, so each image classified for this
            // entry uses the same fresh token.
            this.resultDecoder = new ResultDecoder(this.getApiController().getSessionToken());

            classificationResultFiltered = super.classifyHistoryEntry(history);
        } catch (ServerRequestFailed serverRequestFailed) {
            // A failure while fetching the token is rethrown as ClassificationFailed with the
            // original exception as its cause.
            ClassificationFailed classificationFailed = new ClassificationFailed("Online classification failed, because the server request failed while trying to fetch a new session token. Cause: " + serverRequestFailed.getMessage(), serverRequestFailed, false);
            throw classificationFailed;
        } finally {
            // Cleared however the call ends, so that later calls do not reuse this token's decoder.
            this.resultDecoder = null;
            onlineClassificationTrace.stop();
        }
        return classificationResultFiltered;
    }
}
