package com.quarinex.scanner.ai.siwalu;

/** Model information specifications. */
public class ModelSpec {

    /** Name of the plain input-layer within the model. */
    private final String inputName;
    /** Name of the plain output-layer(s) within the model. */
    private final String outputName;

    /** The dimension (width and height) the model input must have. */
    private final int inputSize;

    /**
     * The mean value used for normalizing the input-pixel-values.
     */
    private final float mean;
    /**
     * The standard deviation used for normalizing the input-pixel-values.
     */
    private final float std;

    final private boolean openWorld;

    /** The output paths within the model. */
    private final String[] outputPaths;

    /**
     * The 320 spec uses 127.5, the midpoint of 0–255, while the others use 128.
     */
    public ModelSpec(String inputName, String outputName, int inputSize, float mean, float std, boolean openWorld) {
        this.inputName = inputName;
        this.outputName = outputName;
        this.inputSize = inputSize;
        this.mean = mean;
        this.std = std;
        this.openWorld = openWorld;
        // This must come after outputName and openWorld are assigned, because getPath reads both.
        this.outputPaths = new String[] {getPath()};
    }

    /** Returns the model spec for input size 299 and the given value for openWorld. */
    public static ModelSpec forInputSize299(boolean openWorld) {
        // With openWorld true, getPath() returns "open_world/output"; with false,
        // "closed_world/output".
        return new ModelSpec("input", "output", 299, 128.0f, 128.0f, openWorld);
    }

    /** Returns the model spec for input size 224 and the given value for openWorld. */
    public static ModelSpec forInputSize224(boolean openWorld) {
        return new ModelSpec("input", "output", 224, 128.0f, 128.0f, openWorld);
    }

    /** Returns the open world model spec for input size 320. */
    public static ModelSpec forInputSize320() {
        return new ModelSpec("input", "output", 320, 127.5f, 127.5f, true);
    }

    public int getInputSize() {
        return inputSize;
    }

    public float getMean() { return mean; }

    public float getStd() { return std; }

    public String getPath() {
        return getWorldName() + "/" + outputName;
    }

    public String getWorldName() {
        return this.openWorld ? "open_world" : "closed_world";
    }
}
