// Stand-in for org.tensorflow.lite.Interpreter (TensorFlow Lite; the served library's native code is built
// for Android and cannot load on this JVM). It runs no network: it computes each output from the input
// and the model file, deterministically, so one image always gets the same outputs and different images
// get different ones.
//
// How: the input values (arrays, or a ByteBuffer read from offset 0 to its capacity) are averaged over 64
// equal runs into a feature vector; every output value is a fixed linear function of that vector, with
// weights drawn from a random generator seeded by the SHA-256 of the model file and the output's place.
// Output shapes are those of the arrays handed to run(): each innermost float[] row becomes a softmax
// distribution (sums to 1), each byte[] row the same scaled to 0..255. Four outputs to a model whose
// header gives "classes" are filled as an SSD detection post-process: {0: boxes [b][K][4] as ymin, xmin,
// ymax, xmax in 0..1, 1: class ids [b][K] below "classes", 2: scores [b][K] in 0..1, sorted downwards,
// 3: detection count [b] = K}.
//
// Model file format: any bytes. It may begin with a plain-text header, the line "TFLITE-STAND-IN" followed
// by "key=value" lines and ended by a blank line:
//     input=float32 | uint8   how a ByteBuffer input is read (default float32, native byte order)
//     classes=N               number of object classes of a detection model
package org.tensorflow.lite;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class Interpreter implements AutoCloseable {
    private static final int FEATURES = 64;
    private static final String MAGIC = "TFLITE-STAND-IN";

    private final long seed;
    private final Map<String, String> header = new HashMap<>();
    private boolean closed;

    public Interpreter(File modelFile) {
        this(modelFile, null);
    }

    public Interpreter(File modelFile, Options options) {
        this(map(modelFile), options);
    }

    public Interpreter(ByteBuffer model) {
        this(model, null);
    }

    public Interpreter(ByteBuffer model, Options options) {
        ByteBuffer bytes = model.duplicate();
        bytes.position(0);
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(bytes.duplicate());
            seed = ByteBuffer.wrap(sha.digest()).getLong();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] start = new byte[Math.min(4096, bytes.remaining())];
        bytes.get(start);
        String[] lines = new String(start, StandardCharsets.ISO_8859_1).split("\r?\n", -1);
        if (lines.length > 1 && lines[0].trim().equals(MAGIC)) {
            for (int i = 1; i < lines.length && lines[i].contains("="); i++) {
                String[] pair = lines[i].split("=", 2);
                header.put(pair[0].trim(), pair[1].trim());
            }
        }
    }

    private static ByteBuffer map(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, in.length());
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not open the model file " + file, e);
        }
    }

    public void run(Object input, Object output) {
        runForMultipleInputsOutputs(new Object[]{input}, Collections.singletonMap(0, output));
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        if (closed) {
            throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
        }
        if (inputs == null || inputs.length == 0 || outputs == null || outputs.isEmpty()) {
            throw new IllegalArgumentException("Inputs and outputs must not be empty.");
        }
        Values values = new Values();
        for (Object input : inputs) {
            collect(input, values);
        }
        double[] features = features(Arrays.copyOf(values.data, values.size));
        if (outputs.size() == 4 && header.containsKey("classes")) {
            detect(features, outputs);
        } else {
            for (Map.Entry<Integer, Object> output : outputs.entrySet()) {
                fillDistributions(output.getValue(), features, output.getKey(), new int[1]);
            }
        }
    }

    public void close() {
        closed = true;
    }

    /** A growing list of input values. */
    private static final class Values {
        double[] data = new double[1024];
        int size;

        void add(double value) {
            if (size == data.length) data = Arrays.copyOf(data, size * 2);
            data[size++] = value;
        }
    }

    private void collect(Object input, Values out) {
        if (input instanceof ByteBuffer) {
            ByteBuffer buffer = ((ByteBuffer) input).duplicate().order(((ByteBuffer) input).order());
            if ("uint8".equals(header.get("input"))) {
                for (int i = 0; i < buffer.capacity(); i++) out.add((buffer.get(i) & 0xFF) / 255.0);
                return;
            }
            if (buffer.capacity() % 4 != 0) {
                throw new IllegalArgumentException("A float32 input needs a multiple of 4 bytes, not " + buffer.capacity());
            }
            for (int i = 0; i < buffer.capacity(); i += 4) out.add(buffer.getFloat(i));
        } else if (input instanceof float[]) {
            for (float value : (float[]) input) out.add(value);
        } else if (input instanceof byte[]) {
            for (byte value : (byte[]) input) out.add((value & 0xFF) / 255.0);
        } else if (input instanceof int[]) {
            for (int value : (int[]) input) out.add(value);
        } else if (input instanceof Object[]) {
            for (Object part : (Object[]) input) collect(part, out);
        } else {
            throw new IllegalArgumentException("Unsupported input type: " + (input == null ? null : input.getClass()));
        }
    }

    /** Means of FEATURES equal runs of the values; NaN and infinite values count as 0. */
    private static double[] features(double[] values) {
        double[] features = new double[FEATURES];
        for (int f = 0; f < FEATURES; f++) {
            int from = (int) ((long) values.length * f / FEATURES);
            int to = (int) ((long) values.length * (f + 1) / FEATURES);
            double sum = 0;
            for (int i = from; i < to; i++) sum += Double.isFinite(values[i]) ? values[i] : 0;
            features[f] = to > from ? sum / (to - from) : 0;
        }
        return features;
    }

    /** A fixed linear function of the features; {@code place} picks its weights. */
    private double linear(double[] features, long... place) {
        long s = seed;
        for (long p : place) s = s * 1_000_003L + p;
        Random weights = new Random(s);
        double sum = weights.nextGaussian();
        for (double feature : features) sum += weights.nextGaussian() * feature;
        return sum;
    }

    private void fillDistributions(Object output, double[] features, int outputIndex, int[] row) {
        if (output instanceof Object[]) {
            for (Object part : (Object[]) output) fillDistributions(part, features, outputIndex, row);
            return;
        }
        int length = output instanceof float[] ? ((float[]) output).length
                : output instanceof byte[] ? ((byte[]) output).length : -1;
        if (length < 0) {
            throw new IllegalArgumentException("Unsupported output type: " + (output == null ? null : output.getClass()));
        }
        double[] logits = new double[length];
        double max = Double.NEGATIVE_INFINITY;
        for (int k = 0; k < length; k++) {
            logits[k] = linear(features, outputIndex, row[0], k);
            max = Math.max(max, logits[k]);
        }
        double total = 0;
        for (int k = 0; k < length; k++) total += logits[k] = Math.exp(logits[k] - max);
        for (int k = 0; k < length; k++) {
            double p = logits[k] / total;
            if (output instanceof float[]) ((float[]) output)[k] = (float) p;
            else ((byte[]) output)[k] = (byte) Math.round(p * 255);
        }
        row[0]++;
    }

    private void detect(double[] features, Map<Integer, Object> outputs) {
        int classes = Integer.parseInt(header.get("classes"));
        float[][][] boxes = (float[][][]) outputs.get(0);
        float[][] classIds = (float[][]) outputs.get(1);
        float[][] scores = (float[][]) outputs.get(2);
        float[] counts = (float[]) outputs.get(3);
        for (int b = 0; b < counts.length; b++) {
            int slots = scores[b].length;
            Integer[] order = new Integer[slots];
            double[] score = new double[slots];
            for (int j = 0; j < slots; j++) {
                order[j] = j;
                score[j] = sigmoid(linear(features, -1, j));
            }
            Arrays.sort(order, (x, y) -> Double.compare(score[y], score[x]));
            for (int i = 0; i < slots; i++) {
                int j = order[i];
                int best = 0;
                for (int c = 1; c < classes; c++) {
                    if (linear(features, -2, j, c) > linear(features, -2, j, best)) best = c;
                }
                double cy = sigmoid(linear(features, -3, j, 0));
                double cx = sigmoid(linear(features, -3, j, 1));
                double h = 0.1 + 0.8 * sigmoid(linear(features, -3, j, 2));
                double w = 0.1 + 0.8 * sigmoid(linear(features, -3, j, 3));
                boxes[b][i][0] = (float) Math.max(0, cy - h / 2);
                boxes[b][i][1] = (float) Math.max(0, cx - w / 2);
                boxes[b][i][2] = (float) Math.min(1, cy + h / 2);
                boxes[b][i][3] = (float) Math.min(1, cx + w / 2);
                classIds[b][i] = best;
                scores[b][i] = (float) score[j];
            }
            counts[b] = slots;
        }
    }

    private static double sigmoid(double x) {
        return 1 / (1 + Math.exp(-x));
    }

    public static class Options {
        private int numThreads = -1;
        private boolean useNNAPI;

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }

        public Options setUseNNAPI(boolean useNNAPI) {
            this.useNNAPI = useNNAPI;
            return this;
        }
    }
}
