package com.quarinex.scanner.camera

import android.net.Uri
import com.quarinex.scanner.MainApp
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * The app's own media files (shared result images, recorded videos), kept in the "media" folder
 * of the app's files directory.
 */
object FileManager {

    /** File types: 1 = JPEG image, 2 = PNG image, 3 = MP4 video. */
    private fun extension(type: Int) = when (type) {
        1 -> "jpg"
        2 -> "png"
        3 -> "mp4"
        else -> throw IllegalArgumentException("Unknown file type $type")
    }

    /** Access to the file [name] of the given type; the file itself is not created yet. */
    @JvmStatic
    fun createFileAccess(type: Int, name: String): FileManagerFileAccess {
        val dir = File(MainApp.getAppContext().filesDir, "media").apply { mkdirs() }
        return FileManagerFileAccess(File(dir, "$name.${extension(type)}"))
    }
}

/**
 * One media file. [file] can be written directly; writing through [outputStream] goes to a
 * temporary file that [commit] moves into place and [discard] deletes, so a partly written file
 * never replaces [file].
 */
class FileManagerFileAccess(val file: File) {
    private val pending = File(file.path + ".part")

    val uri: Uri get() = Uri.fromFile(file)

    fun exists(): Boolean = file.exists()

    fun outputStream(): OutputStream? = FileOutputStream(pending)

    fun commit() {
        if (!pending.renameTo(file)) throw IOException("Cannot move $pending to $file")
    }

    fun discard() {
        pending.delete()
    }
}
