package app.user

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.ColorInt
import kotlin.math.roundToInt

/** The side of a profile image made of one colour, in dp. */
private const val COLOR_IMAGE_SIZE_DP = 64

/** A square profile image of one colour, for a user without an image of their own. */
fun createColorImage(@ColorInt color: Int, ctx: Context): Bitmap {
    val size = (COLOR_IMAGE_SIZE_DP * ctx.resources.displayMetrics.density).roundToInt().coerceAtLeast(1)
    return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
}
