package com.quarinex.scanner.activities

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import app.notification.AppSettings
import app.stats.MainProcessStats
import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered
import com.quarinex.scanner.createProviders
import com.quarinex.scanner.ai.siwalu.installOfflineData
import com.quarinex.scanner.ai.siwalu.picture
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.services.ClassificationService
import com.quarinex.scanner.services.ImageSaverService
import com.quarinex.scanner.shopping.PremiumVariant
import com.quarinex.scanner.shopping.payInTheStore
import media.ImageInput
import media.InputImageOrVideo
import media.InputSource
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

internal const val EXTRA_TIMESTAMP = "com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP"

private val app get() = RuntimeEnvironment.getApplication()

/**
 * A later start of the app (the intro is done, the manifest's providers created) with the camera
 * allowed; the camera sees [cameraFile] (the CameraX stand-in's setting), or nothing.
 */
internal fun readyToScan(cameraFile: File?) {
    MainProcessStats.getInstance().setIntroCompleted()
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    if (cameraFile != null) System.setProperty("scanner.camera.file", cameraFile.path)
    else System.clearProperty("scanner.camera.file")
    createProviders()
}

/** The intent that the camera screen's options menu starts for [item], on a later start of the app. */
internal fun openedFromTheCameraMenu(item: Int): Intent {
    readyToScan(null)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    shadowOf(main).clickMenuItem(item)
    return shadowOf(main).nextStartedActivity
}

/** A JPEG file of picture [seed]. */
internal fun jpegFile(seed: Int): File = File.createTempFile("camera", ".jpg", app.cacheDir).apply {
    outputStream().use { picture(seed, 320, 240).compress(Bitmap.CompressFormat.JPEG, 90, it) }
}

/** A new gallery image (in MediaStore) of picture [seed]. */
internal fun galleryImage(seed: Int): Uri {
    val values = ContentValues().apply { put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg") }
    val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    app.contentResolver.openOutputStream(uri)!!.use { picture(seed, 320, 240).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return uri
}

/** A premium user with the offline mode on and its model files, so scans are classified offline. */
internal fun offlinePremium() {
    payInTheStore(PremiumVariant.LIFETIME)
    installOfflineData()
    AppSettings.getInstance().enableOfflineMode()
}

/** A stored gallery scan whose images the image saver has made, with [result] (null: not classified yet). */
internal fun savedScan(result: ClassificationResultFiltered?): HistoryEntry {
    val entry = HistoryEntry(arrayOf<InputImageOrVideo>(ImageInput(galleryImage(7), InputSource.GALLERY)))
    val image = picture(7, 299, 299)
    entry.setBitmapCropped(image)
    entry.setBitmapHighQuality(image)
    entry.addBitmapClassifiable(image)
    entry.setResult(result)
    entry.persist()
    return entry
}

/** The inference screen for [entry], opened as MainActivity opens it. */
internal fun openInference(entry: HistoryEntry) = Robolectric.buildActivity(
    InferenceActivity::class.java, Intent(app, InferenceActivity::class.java).putExtra(EXTRA_TIMESTAMP, entry.timestamp)
).setup().get()

/** The next screen the app opened, if it is one of [screens]. */
internal fun opened(vararg screens: Class<*>): Intent? =
    shadowOf(app).nextStartedActivity?.takeIf { intent -> screens.any { it.name == intent.component?.className } }

/** The screen a finished scan of [entry] opens: its result, or the camera again when nothing was found. */
internal fun resultScreenOf(entry: HistoryEntry): String =
    (if (entry.result.isNothing) MainActivity::class.java else ResultActivity::class.java).name

/**
 * Lets the app run until [reached] gives a value: time passes on the main looper, and the services
 * the app starts run as Android would run them (the image saver, the classification).
 */
internal fun <T : Any> scanUntil(reached: () -> T?): T {
    repeat(800) {
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            when (intent.component?.className) {
                ImageSaverService::class.java.name ->
                    Robolectric.buildIntentService(ImageSaverService::class.java, intent).create().handleIntent()
                ClassificationService::class.java.name ->
                    Robolectric.buildService(ClassificationService::class.java, intent).create().startCommand(0, 1)
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        reached()?.let { return it }
        Thread.sleep(20)
    }
    fail("The app did not get there in time")
    throw IllegalStateException()
}
