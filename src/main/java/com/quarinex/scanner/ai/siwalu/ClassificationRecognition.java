package com.quarinex.scanner.ai.siwalu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quarinex.scanner.utils.Preconditions;

import app.breed.BreedRepository;
import app.breed.ExtendedBreed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This class contains any information about a recognized object/classified image.
 */

public class ClassificationRecognition implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4L;

    /** The key of the recognized breed */
    @Expose @SerializedName("breed_key") private String breedKey;

    /** The confidence this classifier has for this breed given as value between [0,1] */
    @Expose @SerializedName("confidence") private Double confidence;

    /**
     * This field is not serialized. getBreed() resolves it lazily from breedKey, and it is reset
     * after deserialization.
     */
    private transient ExtendedBreed breed;

    /**
     * Goes through the setters so a null key is rejected and the confidence is range-checked and
     * capped.
     */
    public ClassificationRecognition(String breedKey, Double confidence) {
        setBreedKey(breedKey);
        setConfidence(confidence);
        this.breed = null;

    }

    /** Use {@link #getBreed()} method instead if you want the recognized {@link ExtendedBreed}. */
    public String getBreedKey() {
        return breedKey;
    }

    /**
     * The recognition confidence this classifier has for this breed given as value between [0,1].
     */
    public Double getConfidence() {
        return confidence;
    }

    @Override
    public String toString() {
        // Trimming removes the trailing space of the confidence part, or the space after the title
        // when there is no confidence.
        String s = getTitle() + " ";
        s += getConfidenceString();
        s = s.trim();
        return s;
    }

    public String getConfidenceString() {
        String s = "";
        if (confidence != null) {
            // Example: 0.873 becomes "(87.3%) " with a trailing space; the decimal separator
            // follows the default locale.
            s += String.format("(%.1f%%) ", confidence*100);
        }
        return s;
    }

    public ExtendedBreed getBreed() {
        // A key the breed database lacks gives the unknown breed.
        if (breed == null) {
            breed = BreedRepository.getInstance().getBreedByKey(breedKey);
        }
        return breed;
    }

    public String getTitle() {
        return getBreed().getDisplayName();
    }

    /** Use this method if you want to modify the confidence score */
    public void setConfidence(Double confidence) {
        // check if given confidence score is within (incl.) [0,1]
        if (confidence != null) {

            // Both bounds are inclusive, so 0 and 1 are accepted; 1 is then stored as 0.99.
            if (confidence < 0) {
                throw new IllegalArgumentException("The given confidence score must not be negative.");
            }

            if (confidence > 1) {
                throw new IllegalArgumentException("The given confidence score must not be greater than 1.");
            }
        }

        // the stored score is capped at 0.99
        this.confidence = confidence != null ? Math.min(0.99, confidence) : null;
    }

    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        // Fields are restored directly, bypassing the setters' null check, range check and cap.
        inputStream.defaultReadObject();
        breed = null;
    }

    /**
     * If the recognition is for an open world class.
     */
    public boolean isOpenWorldClass() {
        return getBreed().isOpenWorldClass();
    }

    /**
     * If the recognition is for a closed world class (a breed of this app's animal).
     */
    public boolean isClosedWorldClass() {
        return getBreed().isClosedWorldClass();
    }

    /**
     * If the recognition is for a nothing class.
     */
    public boolean isNothing() {
        return getBreed().isNothing();
    }

    /**
     * If the recognition is for a human.
     */
    public boolean isHuman() {
        return getBreed().isHuman();
    }

    /**
     * If the recognition is for a common open world class for real breeds.
     */
    public boolean isCommonOpenWorldClassForRealBreeds() {
        return getBreed().isCommonOpenWorldClassForRealBreeds();
    }

    /**
     * <b>Sorts the given list of recognitions in the correct order:</b><br/>
     * The entry with the greatest confidence value has the lowest index.
     */
    public static void sortRecognitions(ArrayList<ClassificationRecognition> allRecognitions) {
        // sort recognitions via breed confidence
        Collections.sort(allRecognitions, (preds1, preds2) -> {
            // descending order: largest score has the smallest index
            return Double.compare(preds2.getConfidence(), preds1.getConfidence());
        });
    }

    public void setBreedKey(String breedKey) {
        this.breedKey = Preconditions.checkNotNull(breedKey, "newBreedKey");
    }
}
