package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quarinex.scanner.R

/** The icon and texts at the top of the inference error screen, bound from [topLayout]. */
class ContentInferenceErrorTopBinding private constructor(val topLayout: LinearLayout) {
    val iconView: ImageView = topLayout.findViewById(R.id.iconView)
    val titleView: TextView = topLayout.findViewById(R.id.titleView)
    val messageView: TextView = topLayout.findViewById(R.id.messageView)

    companion object {
        @JvmStatic
        fun bind(root: View) = ContentInferenceErrorTopBinding(root as LinearLayout)
    }
}
