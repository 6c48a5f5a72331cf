package com.quarinex.scanner.gui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import com.quarinex.scanner.R

/** The camera's switch between photo mode (off) and video mode (on), labelled with the mode. */
class VideoModeSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : SwitchCompat(context, attrs) {

    init {
        textOff = context.getString(R.string.camera_mode_photo)
        textOn = context.getString(R.string.camera_mode_video)
        showText = true
    }
}
