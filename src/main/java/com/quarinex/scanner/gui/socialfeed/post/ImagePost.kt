package com.quarinex.scanner.gui.socialfeed.post

import android.widget.ImageView
import android.widget.TextView

/** A post view with an image, and the text shown when the image cannot be loaded. */
interface ImagePost {
    val imageView: ImageView
    val errorTextView: TextView
}

/** The user document of an author does not exist (any more). */
class DocumentNotFoundException(message: String) : Exception(message)
