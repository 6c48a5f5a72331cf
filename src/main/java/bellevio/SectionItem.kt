package bellevio

import android.view.View

/**
 * A section view together with its title and an integer [priority].
 */
class SectionItem(
    val title: String,
    val view: View,
    val priority: Int = Int.MAX_VALUE
)
