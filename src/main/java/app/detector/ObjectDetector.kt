/*
 * Runs a TensorFlow Lite object-detection model on a bitmap and turns its output into a
 * DetectionResult of Classification entries. recognizeImage first scales the bitmap to a square of
 * architecture.inputSize when needed. It then packs the pixels as RGB into the direct buffer
 * imgData, as raw bytes when quantized and as normalized floats otherwise. Next it passes that
 * buffer and four fresh output arrays to the interpreter inherited from TfLiteModel, and
 * collectDetections reads the first batch entry back out of those arrays. imgData, intValues and
 * the output arrays are instance state that every call reuses or replaces, so calls must not
 * overlap on one instance.
 */
package app.detector

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.os.Trace
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.ai.siwalu.BodyPart
import com.quarinex.scanner.ai.siwalu.Classification
import com.quarinex.scanner.ai.siwalu.DetectionResult
import com.quarinex.scanner.ai.siwalu.ModelSpec
import com.quarinex.scanner.ai.siwalu.NormalizedRect
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.logTag
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min

@Suppress("PrivatePropertyName")
class ObjectDetector(

    assetManager: AssetManager?,
    modelFilePath: String,
    private val labelFile: String,
    networkArchitecture: ModelSpec,
    private val quantized: Boolean,
    device: Device

) : TfLiteModel(
    assetManager,
    modelFilePath,
    networkArchitecture,
    device
) {

    /**
     * Model input, filled row by row with three channels per pixel; init sets its size and byte
     * order.
     */
    private val imgData: ByteBuffer

    /**
     * Holds the ARGB pixels of the scaled bitmap, one Int per pixel, as written by getPixels.
     */
    private val intValues: IntArray

    /**
     * Output slots the interpreter writes: per batch entry up to 25 boxes of four coordinates, 25
     * class values, 25 scores and a detection count, all as floats.
     */
    private var outputLocations = Array(batchSize) { Array(25) { FloatArray(4) } }
    private var outputClasses = Array(batchSize) { FloatArray(25) }
    private var outputScores = Array(batchSize) { FloatArray(25) }
    private var numDetections = FloatArray(batchSize)

    /**
     * The model's class value indexes this list by position, so 0 selects the first entry; the
     * order must match the model's class numbering.
     */
    private val targets = listOf(
        BodyPart.fromName("human_being-head"),
        BodyPart.fromName("dog-head"),
        BodyPart.fromName("dog-full_body"),
        BodyPart.fromName("hot_dog-full_body"),
        BodyPart.fromName("cat-head"),
        BodyPart.fromName("cat-full_body"),
        BodyPart.fromName("horse-head"),
        BodyPart.fromName("horse-full_body"),
        BodyPart.fromName("human_being-full_body")
    )

    /**
     * Converts the raw model outputs of the first batch entry into classifications.
     */
    private fun collectDetections(): ArrayList<Classification> {
        // The model reports at most 25 detections.
        val totalDetections = min(25, numDetections[0].toInt())
        // totalDetections is the reported count truncated to Int and capped at 25, so a count of 0
        // gives an empty list.
        val detections = ArrayList<Classification>(totalDetections)

        for (index in 0 until totalDetections) {
            // Each entry takes its target from the truncated class value, so 2.0 selects the third
            // target. It passes the four box values in the order second, first, fourth, third with
            // paddingFactor 0.75, then wraps the returned coordinates in a NormalizedRect.
            detections.add(
                Classification(
                    targets[outputClasses[0][index].toInt()],
                    outputScores[0][index].toDouble(),
                    NormalizedRect.rectFromLocations(
                        outputLocations[0][index][1].toDouble(),
                        outputLocations[0][index][0].toDouble(),
                        outputLocations[0][index][3].toDouble(),
                        outputLocations[0][index][2].toDouble(),
                        paddingFactor = 0.75
                    ).let { coordinates ->
                        NormalizedRect(
                            coordinates[0].toDouble(),
                            coordinates[1].toDouble(),
                            coordinates[2].toDouble(),
                            coordinates[3].toDouble()
                        )
                    }
                )
            )
        }

        return detections
    }

    fun recognizeImage(bitmap: Bitmap): DetectionResult {

        var newBitmap = bitmap
        // A bitmap that is not exactly inputSize by inputSize is scaled without filtering,
        // possibly changing its aspect ratio, so the loops below read exactly inputSize squared
        // pixels.
        if (bitmap.height != architecture.inputSize || bitmap.width != architecture.inputSize) {
            Logger.warn(logTag(), "Given image length is wrong. Resizing it.")
            newBitmap = Bitmap.createScaledBitmap(bitmap, architecture.inputSize, architecture.inputSize, false)
        }
        // Log this method so that it can be analyzed with systrace.
        Trace.beginSection("recognizeImage")

        Trace.beginSection("preprocessBitmap")
        // Preprocess the image data from 0-255 int to normalized float based
        // on the provided parameters.
        newBitmap.getPixels(intValues, 0, newBitmap.width, 0, 0, newBitmap.width, newBitmap.height)

        (imgData as Buffer).rewind()
        // After the rewind, writing starts at position 0; because getPixels used the width as
        // stride, pixel (i, j) sits at i * inputSize + j.
        for (i in 0 until architecture.inputSize) {
            for (j in 0 until architecture.inputSize) {
                val pixelValue = intValues[i * architecture.inputSize + j]
                // Channels come from the ARGB int in red, green, blue order with alpha dropped;
                // for 0xFF336699 they are 51, 102 and 153.
                if (quantized) {
                    // Quantized model
                    imgData.put((pixelValue shr 16 and 0xFF).toByte())
                    imgData.put((pixelValue shr 8 and 0xFF).toByte())
                    imgData.put((pixelValue and 0xFF).toByte())
                } else { // Float model
                    // Each channel is normalized as (value - mean) / std; if mean and std were
                    // both 128, 153 would become about 0.195.
                    imgData.putFloat(((pixelValue shr 16 and 0xFF) - architecture.mean) / architecture.std)
                    imgData.putFloat(((pixelValue shr 8 and 0xFF) - architecture.mean) / architecture.std)
                    imgData.putFloat(((pixelValue and 0xFF) - architecture.mean) / architecture.std)
                }
            }
        }
        Trace.endSection()

        Trace.beginSection("feed")
        // With fresh arrays on each call, any slot the interpreter leaves unwritten reads zero
        // instead of a previous call's value.
        outputLocations = Array(batchSize) { Array(25) { FloatArray(4) } }
        outputClasses = Array(batchSize) { FloatArray(25) }
        outputScores = Array(batchSize) { FloatArray(25) }
        numDetections = FloatArray(batchSize)

        val inputArray = arrayOf<Any>(imgData)

        // Keys are output tensor indices: 0 boxes, 1 classes, 2 scores, 3 count; collectDetections
        // reads the arrays by this mapping.
        val outputMap: MutableMap<Int, Any> = hashMapOf()
        outputMap[0] = outputLocations
        outputMap[1] = outputClasses
        outputMap[2] = outputScores
        outputMap[3] = numDetections
        Trace.endSection()

        // Run the inference call.
        Trace.beginSection("run")
        // Throws if close() has already run, because close() sets interpreter to null.
        interpreter!!.runForMultipleInputsOutputs(inputArray, outputMap)
        Trace.endSection()

        val detections = collectDetections()
        val result = DetectionResult(detections)
        // Ends the outer recognizeImage section; the inner sections were ended above, as Trace
        // sections must close in reverse order on the same thread.
        Trace.endSection()

        return result
    }

    /** The app's detector: the asset [MODEL_ASSET], float input of side 320, on the CPU. */
    constructor() : this(
        MainApp.getAppContext().assets, MODEL_ASSET, LABEL_ASSET, ModelSpec.forInputSize320(), false, Device.CPU
    )

    /**
     * Same result as recognizeImage, including the resize and the close() precondition.
     */
    fun detect(bitmap: Bitmap): DetectionResult = recognizeImage(bitmap)

    companion object {
        // Asset name that the no-argument constructor hands to TfLiteModel, which memory-maps it
        // through AssetManager.
        const val MODEL_ASSET = "object_detector.tflite"
        const val LABEL_ASSET = "object_detector_labels.txt"
    }

    /**
     * Runs after TfLiteModel's init, so batchSize and architecture are already set; with batch 1,
     * a side of 320 and float input, the buffer takes 1 * 320 * 320 * 3 * 4 = 1,228,800 bytes.
     */
    init {
        val numBytesPerChannel =
            if (quantized) 1 else 4 // Quantized models take one byte per channel, float models four
        imgData = ByteBuffer.allocateDirect(
            batchSize * architecture.inputSize * architecture.inputSize * 3 * numBytesPerChannel
        )
        // ByteBuffer defaults to big-endian; native order makes putFloat write the layout the
        // interpreter reads.
        imgData.order(ByteOrder.nativeOrder())
        intValues = IntArray(architecture.inputSize * architecture.inputSize)
    }
}
