/*
 * Classifies an entry's image on the device by running a closed-world and an open-world Detector
 * on the same bitmap and bundling both unfiltered results. Static label lists, read from asset
 * files by initializeLabels, are shared by all instances. initializeLabels must run before any
 * instance is built, because the constructor hands those lists to Detector.create. It must also
 * run before isSupportedBreed or the key getters are used. The constructor checks that both model
 * files exist and creates both detectors on the CPU. release() closes both detectors, and
 * performance traces time setup, single images and whole entries.
 */
package com.quarinex.scanner.ai.siwalu;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.quarinex.scanner.exceptions.BitmapLoadingFailed;
import com.quarinex.scanner.exceptions.classificationfailed.ClassificationFailedBitmapLoading;
import com.quarinex.scanner.history.HistoryEntry;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.MemoryMonitor;
import com.quarinex.scanner.utils.Preconditions;

import app.breed.Breed;
import detector.Detector;
import app.detector.TfLiteModel;
import lombok.SneakyThrows;
import models.ModelFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * This type of classifier classifies images offline using tensorflow
 */
public class OfflineClassifier extends Classifier {

    private static final String logTag = "f";

    /**
     * Returns the closed-world labels in file order, so position i holds the label whose id was i.
     * Preconditions fails here if initializeLabels has not run yet.
     */
    public static ArrayList getSupportedBreedKeysClosedWorld() {
        Preconditions.checkNotNull(supportedBreedKeysClosedWorld, "The supportedBreedKeysClosedWorld have not been initialized yet.");
        return supportedBreedKeysClosedWorld;
    }
    /**
     * Returns the union of both models' label keys. A key that appears in both label files is
     * present only once, because map keys are unique.
     */
    public static Set getSupportedBreedKeysCombinedWorld() {
        Preconditions.checkNotNull(supportedBreedKeysCombinedWorld, "The supportedBreedKeysCombinedWorld have not been initialized yet.");
        return supportedBreedKeysCombinedWorld.keySet();
    }
    private static ArrayList<String> supportedBreedKeysClosedWorld;
    private static ArrayList<String> supportedBreedKeysOpenWorld;
    /**
     * Keys are breed keys from both label files, and every value is true, so only containsKey and
     * keySet are meaningful.
     */
    private static HashMap supportedBreedKeysCombinedWorld;  // Only used as HashSet.

    /**
     * Loads the labels for the open and closed world models and creates a set that combines both.
     * @param assetManager The android assetmanager.
     * @throws IOException
     */
    public static void initializeLabels(AssetManager assetManager) throws IOException {
        supportedBreedKeysClosedWorld = readLabels(assetManager, "combined_world_closed_2020-03-26_10-41-31_Kqw_labels.txt");
        supportedBreedKeysOpenWorld = readLabels(assetManager, "combined_world_open_2020-03-26_10-41-31_Kqw_labels.txt");

        //Create a set that holds all supportedBreedKeys, combining both models:
        int size = supportedBreedKeysClosedWorld.size() + supportedBreedKeysOpenWorld.size();
        // The capacity is the sum of both list sizes, which is an upper bound on the number of
        // distinct keys. For example, 120 closed and 130 open labels with 100 shared give 150
        // keys.
        supportedBreedKeysCombinedWorld = new HashMap<String, Boolean>(size);
        for (String breedKey : supportedBreedKeysClosedWorld) {
            supportedBreedKeysCombinedWorld.put(breedKey, true);
        }
        // Open-world keys are added after closed-world ones. Putting a key that is already present
        // only overwrites true with true.
        for (String breedKey : supportedBreedKeysOpenWorld) {
            supportedBreedKeysCombinedWorld.put(breedKey, true);
        }
    }


    /** Tensorflow models. Will be loaded on class instantiation, and closed on release(). */
    private Detector closedWorldModel;
    private Detector openWorldModel;

    private final AssetManager assetManager;

    /**
     * Both models are loaded in the constructor, so an instance is usable right away and holds
     * both detectors until release().
     */
    public OfflineClassifier(AssetManager assetManager, ModelSpec modelSpecClosedWorld, ModelSpec modelSpecOpenWorld) {
        this.assetManager = assetManager;
        initTensorflowModels(modelSpecClosedWorld, modelSpecOpenWorld);
    }

    /**
     * SneakyThrows lets the FileNotFoundException below leave the constructor without a declared
     * throws clause.
     */
    @SneakyThrows
    private void initTensorflowModels(ModelSpec modelSpecClosedWorld, ModelSpec modelSpecOpenWorld) {
        Trace initTensorFlowTrace = FirebasePerformance.startTrace("classifierOfflineInitTensorFlow");

        // First make sure that the closed-world model file exists:
        String tfliteModel = ModelFiles.getInstance().getClosedWorldModelPath();
        // Both files are checked before any detector is created, so a missing file fails before
        // memory is spent. The trace is stopped first because the throw skips the stop at the end.
        if (!(new File(tfliteModel).exists())) {
            FileNotFoundException e = new FileNotFoundException("The required closed-world graph file does not exist.");
            initTensorFlowTrace.stop();
            throw e;
        }
        // Set the model path for the open-world model:
        String openWorldModelPath = ModelFiles.getInstance().getOpenWorldModelPath();
        if (!(new File(openWorldModelPath).exists())) {
            FileNotFoundException e = new FileNotFoundException("The required open-world graph file does not exist.");
            initTensorFlowTrace.stop();
            throw e;
        }

        // A manual collection is requested only when memory is low, just before two models are
        // loaded.
        boolean isLowMemory = MemoryMonitor.getInstance().isLowMemory();
        if (isLowMemory) {
            Logger.debug(logTag, "Manual garbage collection. (available memory before: " +
                    MemoryMonitor.getInstance().getAvailableMemory() + "/" + MemoryMonitor.getInstance().getTotalMemory() + "MB)");
            System.gc();
        }

        Logger.debug(logTag, "Initializing Tensorflow (available memory: " +
                MemoryMonitor.getInstance().getAvailableMemory() + "/" + MemoryMonitor.getInstance().getTotalMemory() + "MB)");

        // Create the tensorflow models (always on the CPU):
        final TfLiteModel.Device device = TfLiteModel.Device.CPU;
        // Each detector gets its own spec and the label list of its own world, so its class
        // indices map to that model's labels.
        this.closedWorldModel = Detector.create(tfliteModel, null,  modelSpecClosedWorld, supportedBreedKeysClosedWorld, device, false);
        this.openWorldModel = Detector.create(openWorldModelPath, null, modelSpecOpenWorld, supportedBreedKeysOpenWorld, device, false);

        initTensorFlowTrace.stop();
    }

    /**
     * Looks the key up in the combined set, so a breed known to either model counts as supported.
     */
    public static boolean isSupportedBreed(Breed breed) {
        return supportedBreedKeysCombinedWorld.containsKey(breed.getKey());
    }

    /**
     * Reads the label file from the assets folder.
     * @param assetManager The android assetmanager.
     * @param labelFilename Name of the label-file to load.
     * @return An ArrayList of the labels.
     * @throws IOException
     */
    private static ArrayList<String> readLabels(AssetManager assetManager, String labelFilename) throws IOException {
        ArrayList<String> labels = new ArrayList<>();
        String actualFilename;
        actualFilename = labelFilename;

        Logger.verbose(logTag, "Reading labels from: " + actualFilename, false);
        BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(actualFilename)));
        String line;
        int index = 0;
        // Each line must look like "id:label", with ids counting up from 0. For example, "0:a"
        // then "1:b" yields [a, b], while a first line "1:a" throws. A line without a colon or
        // with a non-numeric id also throws.
        while ((line = br.readLine()) != null) {
            String[] splitLine = line.split(":");
            if (!(Integer.parseInt(splitLine[0]) == index)) {
                throw new RuntimeException("Invalid label file. The ids are not ascending.");
            }
            // Only the text between the first and any second colon is kept as the label.
            labels.add(splitLine[1]);
            index++;
        }
        br.close();
        return labels;
    }


    @Override
    @SneakyThrows
    protected ClassificationResultBundleCombinedWorld classifyOneImage(HistoryEntry entry, int imagePathIndex) {
        Trace classifyOneImageTrace = FirebasePerformance.startTrace("classifierOfflineClassifyOneImage");
        // Load user image data (as Bitmap):
        Bitmap bitmap;
        try {
            bitmap = entry.getClassifiableImage(imagePathIndex);
        } catch (BitmapLoadingFailed e) {
            // A bitmap load failure is wrapped in ClassificationFailedBitmapLoading, and the trace
            // is stopped before the throw because nothing later would stop it.
            ClassificationFailedBitmapLoading classificationFailedBitmapLoading = new ClassificationFailedBitmapLoading("Could not finish offline classification (of a single image), because the associated bitmap could not be loaded successfully.", e, true);
            classifyOneImageTrace.stop();
            throw classificationFailedBitmapLoading;
        }
        // Run classification:
        ClassificationResultUnfiltered resultClosedWorld = this.closedWorldModel.classify(bitmap);
        ClassificationResultUnfiltered resultOpenWorld = this.openWorldModel.classify(bitmap);
        // The bundle constructor takes the open-world result first and the closed-world result
        // second.
        ClassificationResultBundleCombinedWorld bundleCombinedWorld = new ClassificationResultBundleCombinedWorld(resultOpenWorld, resultClosedWorld);
        classifyOneImageTrace.stop();
        return bundleCombinedWorld;
    }

    @Override
    public void release() {
        super.release();
        // Both detectors are closed after the base-class release, and the instance does not reload
        // them afterwards.
        this.closedWorldModel.close();
        this.openWorldModel.close();
    }

    @Override
    public ClassificationResultFiltered classifyHistoryEntry(HistoryEntry history) {
        Trace classifyOneHistoryEntryTrace = FirebasePerformance.startTrace("classifierOfflineClassifyOneHistoryEntry");
        // The base-class classification of the whole entry is timed in its own trace.
        ClassificationResultFiltered classificationResultFiltered = super.classifyHistoryEntry(history);
        classifyOneHistoryEntryTrace.stop();
        return classificationResultFiltered;
    }
}
