/*
 * Static argument checks that either return the value unchanged, so they can be used inline, or
 * throw IllegalArgumentException with a message built from the caller's text. Null values also get
 * IllegalArgumentException rather than NullPointerException.
 */
package com.quarinex.scanner.utils;

import android.net.Uri;

import java.io.File;

public abstract class Preconditions {

    /**
     * Whether the uri is an image is decided by FileHandler, and the message includes the MIME
     * type it reports.
     */
    public static Uri checkImageUri(Uri imgUri) {
        if (!FileHandler.isImage(imgUri)) {
            throw new IllegalArgumentException("The given uri (" + imgUri + ") should point to an image file, but it doesn't: " + FileHandler.getMimeType(imgUri));
        }
        return imgUri;
    }

    public static Uri checkVideoUri(Uri videoUri) {
        if (!FileHandler.isVideo(videoUri)) {
            throw new IllegalArgumentException("The given uri (" + videoUri + ") should point to a video file, but it doesn't: " + FileHandler.getMimeType(videoUri));
        }
        return videoUri;
    }

    /**
     * Checks run as null, existence, then folder type, so the message names the first failing
     * case; infoMessage reads as a verb phrase, e.g. "save" gives "Can not save, because ...".
     */
    public static File requireDirectory(File dir, String infoMessage) {
        checkNotNull(dir, "Can not " + infoMessage + ", because the given path is null.");
        if (!dir.exists()) {
            throw new IllegalArgumentException("Can not " + infoMessage + ", because the given path (" + dir + ") does not exist.");
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("Can not " + infoMessage + ", because the given path (" + dir + ") points to a file instead of a folder.");
        }
        return dir;
    }

    /**
     * Null, empty and whitespace-only strings each get their own message; a padded string like " a
     * " passes and is returned untrimmed.
     */
    public static String checkNotEmpty(String string, String infoMessage) {
        checkNotNull(string, "The string " + infoMessage + " must not be null.");
        String emptyString = "";
        if (string.equals(emptyString)) {
            throw new IllegalArgumentException("The string " + infoMessage + " must not be empty.");
        }
        if (string.trim().equals(emptyString)) {
            throw new IllegalArgumentException("The string " + infoMessage + " must not be empty after trimming either.");
        }
        return string;
    }

    public static <T> T checkNotNull(T object, String infoMessage) {
        if (object == null) {
            throw new IllegalArgumentException(infoMessage);
        }
        return object;
    }

}
