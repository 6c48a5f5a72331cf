/*
 * Shows one or more images in a swipeable pager, with a title, a license link, a page counter and
 * a blurred background that follow the page on screen. onCreate builds the image list from the
 * intent extras in a fixed order: a list of images first, then a single image, then a history
 * entry. If none of these is present, it throws. The position field holds the page index. The
 * page-change callback updates it, and getCurrentImage reads it for the title, the blur and the
 * license action. The two companion start methods write the extras that onCreate reads.
 */
package com.quarinex.scanner.activities

import databinding.ActivityImageViewerBinding

import adapters.ImagePagerAdapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.quarinex.scanner.R
import com.quarinex.scanner.exceptions.BitmapLoadingFailed
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.images.Image

import app.image.HistoryImage

import kotlinx.coroutines.launch

class ImageViewerActivity : BaseActivity(R.layout.activity_image_viewer) {

    private lateinit var images: List<Image>
    /**
     * Index of the page on screen. It is read from the intent, reset to 0 for single-image sources
     * and replaced on every page selection.
     */
    private var position = 0
    private lateinit var pagerAdapter: ImagePagerAdapter
    private lateinit var binding: ActivityImageViewerBinding

    companion object {
        fun start(ctx: Context, image: Image) {
            val starter =
                Intent(ctx, ImageViewerActivity::class.java)
                    .putExtra("com.quarinex.catscanner.EXTRA_IMAGE", image)
            ctx.startActivity(starter)
        }

        /**
         * startPosition is not checked here. An out-of-range value makes getCurrentImage return
         * null and hides the counter.
         */
        fun start(ctx: Context, images: List<Image>, startPosition: Int = 0) {
            val starter = Intent(ctx, ImageViewerActivity::class.java)
                .putParcelableArrayListExtra("com.quarinex.catscanner.EXTRA_IMAGES", ArrayList(images))
                .putExtra("com.quarinex.catscanner.EXTRA_IMAGE_POSITION", startPosition)
            ctx.startActivity(starter)
        }
    }

    override fun getLayoutResId(): Int = R.layout.base_layout

    /**
     * Returns null rather than throwing for an empty list or an out-of-range index, so the title,
     * blur and license steps quietly do nothing.
     */
    private fun getCurrentImage(): Image? =
        if (images.isNotEmpty() && position >= 0 && position < images.size) images[position]
        else null

    private fun hasCurrentImageLicense(): Boolean = getCurrentImage()?.license != null

    override fun isBottomNavEnabled(): Boolean = true

    override fun showsUpButton(): Boolean = true

    override fun getThemeRes(): Int? = R.style.Theme_CatScanner_Transparent

    private fun loadBlurBackground() {
        val image = getCurrentImage() ?: return
        // The blurred load is tied to lifecycleScope, so it is cancelled when the activity is
        // destroyed; showBitmap runs the image's transformation on the IO dispatcher itself.
        lifecycleScope.launch {
            image.showBitmap(binding.blurBackground, this@ImageViewerActivity)
        }
    }

    private fun updateTitle() {
        val image = getCurrentImage() ?: return
        binding.titleView.text = image.title
        if (image.license != null) {
            binding.licenseView.visibility = View.VISIBLE
        } else {
            binding.licenseView.visibility = View.GONE
        }
    }

    private fun updateCounter() {
        // One image, or an invalid index, hides the counter. With 3 images at position 1, it shows
        // "2 / 3".
        if (images.size <= 1 || position < 0 || position >= images.size) {
            binding.counterView.visibility = View.GONE
            return
        }
        binding.counterView.text = "${position + 1} / ${images.size}"
        binding.counterView.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImageViewerBinding.bind(findViewById(R.id.innerLayout))

        val multiImages: List<Image>? =
            intent.getParcelableArrayListExtra("com.quarinex.catscanner.EXTRA_IMAGES")
        // The position is read before the source is known, but it is kept only when the list extra
        // supplies the images.
        position = intent.getIntExtra("com.quarinex.catscanner.EXTRA_IMAGE_POSITION", 0)
        // An empty list counts as absent and falls through to the single-image and history
        // sources.
        if (multiImages != null && multiImages.isNotEmpty()) {
            images = multiImages
        } else {
            val singleImage: Image? = intent.getParcelableExtra("com.quarinex.catscanner.EXTRA_IMAGE")
            if (singleImage != null) {
                images = listOf(singleImage)
            } else if (intent.hasExtra("com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP")) {
                val entry = try {
                    HistoryStore.parseHistoryEntryFromIntent(intent)
                } catch (e: BitmapLoadingFailed) {
                    throw RuntimeException(
                        "Could not load the history entry's hq image as the offline bitmap.", e
                    )
                }
                images = listOf(HistoryImage(entry, getString(R.string.foto)))
            } else {
                throw IllegalArgumentException(
                    "Neither an image nor images array have been provided for the ImageViewerActivity."
                )
            }
            // A single image or history entry gives exactly one page, so any passed position is
            // replaced by 0.
            position = 0
        }

        pagerAdapter = ImagePagerAdapter(this, images)
        binding.pager.adapter = pagerAdapter
        // Passing false jumps straight to the start page without a scroll animation.
        binding.pager.setCurrentItem(position, false)
        updateTitle()
        updateCounter()
        loadBlurBackground()

        // The first page is drawn by the explicit calls above. This callback keeps the title,
        // counter and blur in step with later swipes.
        binding.pager.registerOnPageChangeCallback(object : androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(newPosition: Int) {
                position = newPosition
                updateTitle()
                updateCounter()
                loadBlurBackground()
            }
        })
    }

    @Suppress("UNUSED_PARAMETER")
    fun openLicenseActivity(view: View?) {
        val image = getCurrentImage()
        // Does nothing when there is no current image or the image has no license.
        if (image != null && hasCurrentImageLicense()) {
            val intent = Intent(this, LicenseActivity::class.java)
            intent.putExtra("com.quarinex.catscanner.EXTRA_IMAGE", image)
            startActivity(intent)
        }
    }
}
