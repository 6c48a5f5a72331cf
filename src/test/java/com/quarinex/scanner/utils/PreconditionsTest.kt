/*
 * Checks Preconditions, whose checks return their argument when valid and otherwise throw
 * IllegalArgumentException. The cases are blank strings, paths that are not existing directories,
 * and URIs of the wrong media type.
 */
package com.quarinex.scanner.utils

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/** The argument rules that the scan inputs and the history's files rest on. */
@RunWith(RobolectricTestRunner::class)
class PreconditionsTest {

    @Test
    fun stringsMustHoldMoreThanWhitespace() {
        assertEquals("Akita", Preconditions.checkNotEmpty("Akita", "name"))
        // null, empty and spaces-only strings are all rejected.
        for (bad in listOf(null, "", "  ")) {
            assertThrows(IllegalArgumentException::class.java) { Preconditions.checkNotEmpty(bad, "name") }
        }
    }

    @Test
    fun directoriesMustExistAndBeFolders() {
        // A fresh temporary directory is the valid case. A missing path, a plain file inside it
        // and null are all rejected.
        val dir = Files.createTempDirectory("pre").toFile()
        assertEquals(dir, Preconditions.requireDirectory(dir, "save"))
        val file = File(dir, "a.txt").apply { writeText("a") }
        for (bad in listOf(null, File(dir, "missing"), file)) {
            assertThrows(IllegalArgumentException::class.java) { Preconditions.requireDirectory(bad, "save") }
        }
    }

    @Test
    fun scanInputsMustBeOfTheirMediaType() {
        // The files are never created. Only the URIs are built, so the media type is expected to
        // follow from the jpg and mp4 names alone.
        val photo = Uri.fromFile(File("/tmp/cat.jpg"))
        val video = Uri.fromFile(File("/tmp/cat.mp4"))
        assertEquals(photo, Preconditions.checkImageUri(photo))
        assertEquals(video, Preconditions.checkVideoUri(video))
        assertThrows(IllegalArgumentException::class.java) { Preconditions.checkImageUri(video) }
        assertThrows(IllegalArgumentException::class.java) { Preconditions.checkVideoUri(photo) }
    }
}
