package com.quarinex.scanner.persisting.persistable

import com.quarinex.scanner.MainApp
import com.quarinex.scanner.utils.Logger
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Keeps objects on the device, one file each in the folder [folderName] under the app's files,
 * named by the object's id. Java serialization; a file is written under a temporary name first, so
 * a reader never sees half of one.
 */
abstract class SerializableStore<T : Serializable>(private val folderName: String) {

    private val folder: File get() = File(MainApp.getAppContext().filesDir, folderName)

    fun save(id: String, item: T) {
        folder.mkdirs()
        val temporary = File(folder, "$id.tmp")
        ObjectOutputStream(temporary.outputStream()).use { it.writeObject(item) }
        temporary.renameTo(File(folder, id))
    }

    fun remove(id: String) {
        File(folder, id).delete()
    }

    /**
     * All stored objects, oldest first. A file that can't be read back is skipped, and deleted
     * when [deleteUnreadable] is true.
     */
    fun loadAll(deleteUnreadable: Boolean): List<T> {
        val files = folder.listFiles { file -> !file.name.endsWith(".tmp") }.orEmpty()
        return files.sortedBy { it.lastModified() }.mapNotNull { file ->
            try {
                @Suppress("UNCHECKED_CAST")
                file.inputStream().use { input -> ObjectInputStream(input).use { it.readObject() as T } }
            } catch (e: Exception) {
                Logger.warningWithCause(folderName, "Unreadable stored object ${file.name}", e)
                if (deleteUnreadable) file.delete()
                null
            }
        }
    }
}
