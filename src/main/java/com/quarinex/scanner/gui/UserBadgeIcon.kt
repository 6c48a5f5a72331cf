package com.quarinex.scanner.gui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import com.bumptech.glide.Glide

/**
 * The round badge of a user: the user's picture in the centre, or the placeholder while there is
 * none.
 */
class UserBadgeIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseBadgeIcon(context, attrs) {

    fun setBitmap(bitmap: Bitmap) {
        glideRequestBuilder.load(bitmap).placeholder(placeholderResource).into(centeredImageView)
    }

    fun setUri(uri: Uri) = setCenterImageUri(uri)

    /** Shows no picture. */
    fun clear() {
        Glide.with(this).clear(centeredImageView)
        centeredImageView.setImageResource(placeholderResource)
    }
}
