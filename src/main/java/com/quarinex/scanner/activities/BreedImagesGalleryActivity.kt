/*
 * Shows a breed, passed by key in the intent, as a three-column photo grid inside the common
 * screen layout; tapping a photo opens the viewer on the whole list at that position.
 */
package com.quarinex.scanner.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.breed.ExtendedBreed
import app.feedback.breedByKey
import com.quarinex.scanner.R

/**
 * All photos of a breed in a grid ([ImageGridAdapter]); a tap opens the photo in the image viewer.
 */
class BreedImagesGalleryActivity : BaseActivity(R.layout.activity_breed_images_gallery) {

    private lateinit var breed: ExtendedBreed

    companion object {
        private const val EXTRA_BREED_KEY = "com.quarinex.catscanner.EXTRA_BREED_KEY"

        @JvmStatic
        fun start(activity: Activity, breed: ExtendedBreed) {
            // Only the key travels in the intent, and onCreate looks the breed up again with
            // breedByKey.
            activity.startActivity(Intent(activity, BreedImagesGalleryActivity::class.java).putExtra(EXTRA_BREED_KEY, breed.key))
        }
    }

    /**
     * This differs from the constructor's gallery layout, so the gallery layout is inflated into
     * this one's content frame.
     */
    override fun getLayoutResId(): Int = R.layout.base_layout

    override fun getTitleSpannable(): SpannableString = SpannableString(breed.displayName)

    override fun showsUpButton(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, which sets the title from it.
        breed = intent.getStringExtra(EXTRA_BREED_KEY)!!.breedByKey()
        super.onCreate(savedInstanceState)
        val images = breed.images
        findViewById<RecyclerView>(R.id.galleryGrid).apply {
            layoutManager = GridLayoutManager(this@BreedImagesGalleryActivity, 3)
            // The click passes the full image list and the index, so the viewer can move between
            // all the photos.
            adapter = ImageGridAdapter(images) { _, position ->
                ImageViewerActivity.start(this@BreedImagesGalleryActivity, images, position)
            }
        }
    }
}
