package com.quarinex.scanner.ai.siwalu;

import android.content.Context;

import com.quarinex.scanner.MainApp;
import com.quarinex.scanner.R;
import com.quarinex.scanner.utils.JsonLoader;
import com.quarinex.scanner.utils.Logger;
import com.quarinex.scanner.utils.Preconditions;

import app.breed.ExtendedBreed;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds the stats of the classifier.
 */
public class ClassifierStats {

    private int numBreeds;
    private int numTestingImages;
    private int numTrainingImages;
    private double testAccuracyTop1;
    /**
     * The values are cast to Double when read, so JSON values that map to other number types would
     * fail the cast.
     */
    private Map testAccuracyTop1InClass;  // The key is the breed key and the value a double.
    private double testAccuracyTop5;
    private Map testAccuracyTop5InClass;
    private Map testTruePositiveRatePerClass;

    // Singleton pattern start:
    private static ClassifierStats instance = null;

    private ClassifierStats() {
        // Each value is read once, on first getInstance(). The stats are not reloaded after that.
        this.loadFromJson();
    }

    /**
     * Lazy creation. The first call reads the asset file and needs MainApp's context to be
     * available.
     */
    public static ClassifierStats getInstance() {
        if (instance == null) {
            instance = new ClassifierStats();
        }
        return instance;
    }
    // Singleton pattern end:

    private void loadFromJson() {
        JSONObject statsJson = JsonLoader.readJsonFromAssets(MainApp.getAppContext(), "combined_world_2020-03-26_10-41-31_Kqw_stats.json");

        try {
            this.numBreeds = statsJson.getInt("n_breeds");
            this.numTestingImages = statsJson.getInt("n_testing_imgs");
            this.numTrainingImages = statsJson.getInt("n_training_imgs");
            // Overall accuracies are capped at 0.99 on load, so a stored 1.0 is reported as 0.99.
            this.testAccuracyTop1 = Math.min(0.99, statsJson.getDouble("test_accuracy_top1"));
            this.testAccuracyTop5 = Math.min(0.99, statsJson.getDouble("test_accuracy_top5"));
            this.testAccuracyTop1InClass = JsonLoader.toMap( statsJson.getJSONObject("test_accuracy_top1_in_class") );
            this.testAccuracyTop5InClass = JsonLoader.toMap( statsJson.getJSONObject("test_accuracy_top5_in_class") );
            this.testTruePositiveRatePerClass = JsonLoader.toMap( statsJson.getJSONObject("test_true_positive_rate_per_class") );
            // A parsing failure is only logged, not rethrown.
        } catch (JSONException e) {
            Logger.warn("ClassifierStats", "Could not parse classifier stats from json file.");
            Logger.logException(e);
        }
    }

    // All current getters for the classifier stats begin:

    public double getTestAccuracyTop1() {
        return this.testAccuracyTop1;
    }

    public double getTestAccuracyTop1InClass(ExtendedBreed breed) {
        Preconditions.checkNotNull(breed,  "The given breed must not be null");

        // An unknown breed key throws IllegalArgumentException; hasStatsForBreed checks all three
        // maps beforehand.
        if (!this.testAccuracyTop1InClass.containsKey(breed.getKey())) {
            throw new IllegalArgumentException("The given breed key (" + breed.getKey() +") does not exist in testAccuracyTop1InClass.");
        }
        double testAccuracyTop1InClass = ((Double) this.testAccuracyTop1InClass.get(breed.getKey()));
        // An accuracy of 1.0 is not 100% true, so we lower it a bit:
        testAccuracyTop1InClass = Math.min(0.99, testAccuracyTop1InClass);
        return testAccuracyTop1InClass;
    }

    public double getTestAccuracyTop5() {
        return this.testAccuracyTop5;
    }

    public double getTestAccuracyTop5InClass(ExtendedBreed breed) {
        Preconditions.checkNotNull(breed,  "The given breed must not be null");

        if (!this.testAccuracyTop5InClass.containsKey(breed.getKey())) {
            throw new IllegalArgumentException("The given breed key (" + breed.getKey() +") does not exist in testAccuracyTop5InClass.");
        }
        double testAccuracyTop5InClass = ((Double) this.testAccuracyTop5InClass.get(breed.getKey()));
        // An accuracy of 1.0 is not 100% true, so we lower it a bit:
        testAccuracyTop5InClass = Math.min(0.99, testAccuracyTop5InClass);
        // The top5 in class accuracy should always be higher or equal to the top1 one.
        testAccuracyTop5InClass = Math.max(testAccuracyTop5InClass, this.getTestAccuracyTop1InClass(breed));
        return testAccuracyTop5InClass;
    }

    public double getTestTruePositiveRateInClass(ExtendedBreed breed) {
        Preconditions.checkNotNull(breed.getKey(),  "The given breed must not be null.");

        if (!this.testTruePositiveRatePerClass.containsKey(breed.getKey())) {
            throw new IllegalArgumentException("The given breed key (" + breed.getKey() +") does not exist in testTruePositiveRatePerClass.");
        }
        double truePositiveRateInClass = ((Double) this.testTruePositiveRatePerClass.get(breed.getKey()));
        // An accuracy of 1.0 is not 100% true, so we lower it a bit:
        truePositiveRateInClass = Math.min(0.99, truePositiveRateInClass);
        return truePositiveRateInClass;
    }

    /**
     * Checks if any stats are available for the given breed
     * @param breed The breed to query
     * @return True if stats for the given breed exists. False otherwise
     */
    public boolean hasStatsForBreed(ExtendedBreed breed) {
        Preconditions.checkNotNull(breed,  "The given breed must not be null");

        // All three maps must contain the key, because each per-class getter throws on a missing
        // one.
        boolean result = (this.testAccuracyTop1InClass.containsKey(breed.getKey()))
                && (this.testAccuracyTop5InClass.containsKey(breed.getKey()))
                && (this.testTruePositiveRatePerClass.containsKey(breed.getKey()));

        return result;
    }

    public int getNumBreeds() {
        return this.numBreeds;
    }
    public int getNumTestingImages() {
        return this.numTestingImages;
    }
    public int getNumTrainingImages() {
        return this.numTrainingImages;
    }

    // All current getters for the classifier stats end.


    /**
     * Generates a textual summary of the classifier stats
     * @return A string that includes a report containing various statistics of the classifier.
     */
    public static String getSummary() {
        ClassifierStats stats = ClassifierStats.getInstance();
        Context context = MainApp.getAppContext();
        // Accuracies are stored as fractions and scaled to percent here, so 0.87 becomes 87.0. The
        // argument order must match the placeholders of the format string.
        return context.getString(R.string.classification_summary,
                stats.getNumTrainingImages(), stats.getNumBreeds(),
                stats.getNumTestingImages(), stats.getTestAccuracyTop5() * 100,
                stats.getTestAccuracyTop1() * 100);
    }

}
