/*
 * Joins the breed's description and its notes on being extinct, having only a common pattern, and
 * the breed it evolved from, one per line in that order. If none of these are present, the result
 * is an empty string.
 */
package bellevio

import android.content.Context
import app.breed.ExtendedBreed
import com.quarinex.scanner.R

/**
 * Builds a multi-line, display-ready text with the details of this breed.
 */
fun ExtendedBreed.formatDetails(context: Context): String {
    val lines = mutableListOf<String>()

    description?.let { lines.add(it) }

    if (isExtinct()) {
        lines.add(context.getString(R.string.breed_is_extinct))
    }

    if (isCommonPatternOnly()) {
        lines.add(context.getString(R.string.subbreed_info_only_common_pattern, displayName))
    }

    if (hasParentBreed()) {
        parentBreed?.let {
            lines.add(context.getString(R.string.breed_evolved_from, it.displayName))
        }
    }

    return lines.joinToString(separator = "\n")
}
