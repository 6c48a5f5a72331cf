/*
 * Adds a Path extension listing the directory's direct entries matching a glob, closing the stream
 * before returning.
 */
package files

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

abstract class FileGlobs : BaseFileUtils() {
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun Path.listGlob(glob: String = "*"): List<Path> =
            Files.newDirectoryStream(this, glob).use { stream ->
                stream.toList()
            }
    }
}
