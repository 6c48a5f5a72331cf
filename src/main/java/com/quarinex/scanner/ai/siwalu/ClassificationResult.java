package com.quarinex.scanner.ai.siwalu;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The recognitions of a classification in the order they are shown: the best guess first.
 */
public abstract class ClassificationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<ClassificationRecognition> recognitions;

    protected ClassificationResult(ArrayList<ClassificationRecognition> recognitions) {
        this.recognitions = recognitions;
    }

    public ArrayList<ClassificationRecognition> getRecognitions() {
        return recognitions;
    }

    public int getNumberOfRecognitions() {
        return recognitions.size();
    }

    /** The first recognition, or null if there is none. */
    public ClassificationRecognition getBestGuess() {
        return recognitions.isEmpty() ? null : recognitions.get(0);
    }

    /** The category of this result; see {@link ResultTypesKt#resultTypeFromSortedBreeds}. */
    public BreedResultCategory getType() {
        return ResultTypesKt.resultTypeFromSortedBreeds(this);
    }

    /** The first closed-world recognition (the breed a human looks most like), or null if there is none. */
    public ClassificationRecognition getMostSimilarClosedWorldForHuman() {
        for (ClassificationRecognition recognition : recognitions) {
            if (recognition.isClosedWorldClass()) {
                return recognition;
            }
        }
        return null;
    }

    public ClassificationRecognition getMostSimilarClosedWorldForHumanOrBestGuess() {
        ClassificationRecognition mostSimilar = getMostSimilarClosedWorldForHuman();
        return mostSimilar != null ? mostSimilar : getBestGuess();
    }
}
