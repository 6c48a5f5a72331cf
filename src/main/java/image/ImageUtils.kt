package image

import android.widget.ImageView
import androidx.annotation.DrawableRes

/** Small helpers for image views. */
object ImageUtils {

    /** Shows the drawable [resId] in [view]. */
    @JvmStatic
    fun setResource(view: ImageView, @DrawableRes resId: Int) = view.setImageResource(resId)
}
