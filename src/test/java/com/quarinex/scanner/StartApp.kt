package com.quarinex.scanner

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.startup.InitializationProvider
import app.stats.MainProcessStats
import com.quarinex.scanner.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Starts the program: the app (MainApp) and its launcher screen, MainActivity, under Robolectric,
 * and prints what the screen shows and which screen it opens next. Settings (system properties):
 * - `scanner.camera.file`: the image or video file the camera sees (unset: no camera);
 * - `scanner.intro.done=true`: a later start, after the intro;
 * - `scanner.share`: an image file another app shares with the scanner (ACTION_SEND).
 *
 *     mvn -q test -Dtest=StartApp -Dscanner.camera.file=/path/photo.jpg [-Dscanner.intro.done=true] [-Dscanner.share=/path/image.jpg]
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        if (System.getProperty("scanner.intro.done") == "true") MainProcessStats.getInstance().setIntroCompleted()
        val intent = System.getProperty("scanner.share")?.let { path ->
            // The sharing app hands over a content uri of its image.
            val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentValues().apply { put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg") })!!
            app.contentResolver.openOutputStream(uri)!!.use { File(path).inputStream().copyTo(it) }
            Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
        } ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

        createProviders()
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        println("Screen: ${activity.javaClass.simpleName} \"${activity.supportActionBar?.title ?: ""}\"")
        describe(activity.window.decorView, "  ")
        shadowOf(app).nextStartedActivity?.let { println("Opens: ${it.component?.shortClassName}") }
    }

    /** Prints the shown texts, buttons and images under [view], one per line, indented by depth. */
    private fun describe(view: View, indent: String) {
        if (!view.isShown) return
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val label = when {
            view is TextView && view.text.isNotEmpty() -> "\"${view.text}\""
            view.contentDescription != null -> "[${view.contentDescription}]"
            view is ImageView && id != null -> "(image)"
            else -> null
        }
        if (label != null) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""} $label")
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), "$indent  ")
    }
}

/**
 * The host's part of a process start, before the first activity: Android creates the manifest's providers,
 * here androidx.startup's, which attaches ProcessLifecycleOwner to the app.
 */
fun createProviders() {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "${RuntimeEnvironment.getApplication().packageName}.androidx-startup")
}
