package adapters

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import com.quarinex.scanner.images.Image

/**
 * The pages of the image viewer: one whole-page image per [Image], loaded in [activity]'s
 * lifecycle.
 */
class ImagePagerAdapter(
    private val activity: ComponentActivity,
    private val images: List<Image>
) : RecyclerView.Adapter<ImagePagerAdapter.PageHolder>() {

    /** A page; the image sits in a frame because the pager needs pages that fill it. */
    class PageHolder(page: FrameLayout, val imageView: ImageView) : RecyclerView.ViewHolder(page)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val fill = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val page = FrameLayout(parent.context).apply { layoutParams = fill }
        val imageView = ImageView(parent.context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        page.addView(imageView, FrameLayout.LayoutParams(fill))
        return PageHolder(page, imageView)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        images[position].loadInto(holder.imageView, activity)
    }

    override fun getItemCount(): Int = images.size
}
