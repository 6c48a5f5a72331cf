package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.quarinex.scanner.R

/**
 * The views of layout activity_image_viewer (ImageViewerActivity), bound from its [innerLayout].
 */
class ActivityImageViewerBinding private constructor(val innerLayout: View) {
    val pager: ViewPager2 = innerLayout.findViewById(R.id.pager)
    val blurBackground: ImageView = innerLayout.findViewById(R.id.blurBackground)
    val titleView: TextView = innerLayout.findViewById(R.id.titleView)
    val licenseView: TextView = innerLayout.findViewById(R.id.licenseView)
    val counterView: TextView = innerLayout.findViewById(R.id.counterView)

    companion object {
        @JvmStatic
        fun bind(root: View) = ActivityImageViewerBinding(root)
    }
}
