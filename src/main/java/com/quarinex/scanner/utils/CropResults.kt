/*
 * Reads the Uri of the cropped image from the Intent that the cropper activity returns.
 */
package com.quarinex.scanner.utils

import android.content.Intent
import android.net.Uri
import com.theartofdev.edmodo.cropper.CropImage

abstract class CropResults {

    companion object {
        fun getCroppedUri(data: Intent): Uri? {
            val result = CropImage.getActivityResult(data)
            val uri = result.uri
            // A missing Uri is logged and reported as an exception but still returned as null.
            if (uri == null) {
                val errorMessage = "We've just cropped an image, so we must have the path by now."
                Logger.log("IntentHandlers", errorMessage)
                Logger.logException(IllegalStateException(errorMessage))
            }
            return uri
        }
    }

}
