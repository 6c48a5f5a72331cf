package com.quarinex.scanner.ai.siwalu;

import java.util.ArrayList;

/**
 * The result of classifying a history entry, as stored with the entry: the recognitions that remain
 * after {@link Classifier} has combined the open- and closed-world results of all its images.
 */
public class ClassificationResultFiltered extends ClassificationResult {

    private static final long serialVersionUID = 1L;

    public ClassificationResultFiltered(ArrayList<ClassificationRecognition> recognitions) {
        super(recognitions);
    }

    /** Whether nothing known was found: no recognition, or the "nothing" class as best guess. */
    public boolean isNothing() {
        return getBestGuess() == null || getBestGuess().isNothing();
    }
}
