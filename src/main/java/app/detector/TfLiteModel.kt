/*
 * Loads a TensorFlow Lite model into an Interpreter while a subclass is being constructed, and
 * frees it on close(). The init block sets one thread and the accelerator chosen by device. It
 * then memory-maps the model from the app's assets, or from a filesystem path when assetManager is
 * null, and builds the interpreter from that mapping. Subclasses read architecture, batchSize and
 * interpreter; interpreter is null after close().
 */
package app.detector

import android.content.res.AssetManager
import com.quarinex.scanner.ai.siwalu.ModelSpec
import java.io.File
import java.io.FileInputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import org.tensorflow.lite.Interpreter

@Suppress("PrivatePropertyName")
abstract class TfLiteModel(
    assetManager: AssetManager?,
    private val modelFilePath: String,
    protected val architecture: ModelSpec,
    device: Device,
) {
    enum class Device {
        CPU, NNAPI, GPU
    }

    private val options: Interpreter.Options = Interpreter.Options()
    protected val batchSize = 1
    private val numOutputs = 1
    private var modelBuffer: MappedByteBuffer?
    protected var interpreter: Interpreter?
        private set

    init {
        options.setNumThreads(1)
        when (device) {
            // Constructing with GPU throws here, before any model is loaded.
            Device.GPU -> throw NotImplementedError("GPU support for TensorFlow Lite hasn't been implemented yet. See #667.")
            Device.NNAPI -> options.setUseNNAPI(true)
            Device.CPU -> {}
        }

        // With a null assetManager, modelFilePath is treated as a filesystem path instead of an
        // asset name.
        modelBuffer = if (assetManager == null) {
            loadFileModel()
        } else {
            loadAssetModel(assetManager)
        }

        interpreter = Interpreter(modelBuffer!!, options)
    }

    /** Memory-map the model file in Assets.  */
    private fun loadAssetModel(assetManager: AssetManager): MappedByteBuffer {
        assetManager.openFd(modelFilePath).use { fileDescriptor ->
            FileInputStream(fileDescriptor.fileDescriptor).use { inputStream ->
                val fileChannel = inputStream.channel
                // An asset can lie inside the package file, so only its region from startOffset
                // for declaredLength bytes is mapped; openFd requires the asset to be stored
                // uncompressed.
                val startOffset = fileDescriptor.startOffset
                val declaredLength = fileDescriptor.declaredLength
                // The mapping stays valid after use closes the stream and the descriptor.
                return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
            }
        }
    }

    /** Memory-map the model file from the file system.  */
    private fun loadFileModel(): MappedByteBuffer {
        val file = File(modelFilePath)
        FileInputStream(file).use { inputStream ->
            val fileChannel = inputStream.channel
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, file.length())
        }
    }

    /** Closes tflite to release resources.  */
    fun close() {
        // A second call finds interpreter null and only clears modelBuffer.
        interpreter?.apply {
            close()
            interpreter = null
        }
        modelBuffer = null
    }
}
