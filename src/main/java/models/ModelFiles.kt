package models

import com.quarinex.scanner.MainApp
import java.io.File

/**
 * Where the downloaded offline data (the classifier models) lives on the device: the folder
 * "offline_data" in the app's files directory.
 */
class ModelFiles private constructor(val directory: File) {

    fun getClosedWorldModelPath(): String = File(directory, CLOSED_WORLD_MODEL).path

    fun getOpenWorldModelPath(): String = File(directory, OPEN_WORLD_MODEL).path

    companion object {
        const val CLOSED_WORLD_MODEL = "combined_world_closed_2020-03-26_10-41-31_Kqw.tflite"
        const val OPEN_WORLD_MODEL = "combined_world_open_2020-03-26_10-41-31_Kqw.tflite"

        @JvmStatic
        fun getInstance() = ModelFiles(File(MainApp.getAppContext().filesDir, "offline_data"))
    }
}
