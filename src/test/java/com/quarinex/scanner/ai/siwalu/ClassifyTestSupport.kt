package com.quarinex.scanner.ai.siwalu

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.quarinex.scanner.history.HistoryEntry
import media.ImageInput
import media.InputImageOrVideo
import media.InputSource
import models.ModelFiles
import java.io.File

/** A picture whose colours run across it differently for each [seed]. */
internal fun picture(seed: Int, width: Int = 64, height: Int = 64): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    for (x in 0 until width) for (y in 0 until height) {
        bitmap.setPixel(x, y, Color.rgb((x * seed * 7) % 256, (y * 11 + seed * 40) % 256, ((x + y) * seed) % 256))
    }
    return bitmap
}

/** A gallery scan whose classifiable images the image saver has stored. */
internal fun scanOf(vararg images: Bitmap): HistoryEntry {
    val entry = HistoryEntry(arrayOf<InputImageOrVideo>(ImageInput(Uri.parse("content://media/1"), InputSource.GALLERY)))
    images.forEach { entry.addBitmapClassifiable(it) }
    return entry
}

/** Puts the offline model files (src/main/offline-data) where ModelFiles looks for them, as their download does. */
internal fun installOfflineData() {
    File("src/main/offline-data").copyRecursively(ModelFiles.getInstance().directory, overwrite = true)
}

/** A filtered result of these recognitions, in this order. */
internal fun result(vararg recognitions: Pair<String, Double>) =
    ClassificationResultFiltered(ArrayList(recognitions.map { ClassificationRecognition(it.first, it.second) }))

internal fun ClassificationResult.keysAndConfidences() = recognitions.map { it.breedKey to it.confidence }
