/*
 * Shows a fixed list of gallery images as a RecyclerView grid, with one item_image cell per entry.
 * Each holder loads its image at a requested size of 500 px and forwards taps with that image and
 * the position it was bound at.
 */
package com.quarinex.scanner.activities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.breed.GalleryImage
import com.quarinex.scanner.R
import com.quarinex.scanner.images.Image

internal class ImageGridAdapter(
        private val images: List<GalleryImage>,
        private val onImageClick: (breedImage: GalleryImage, position: Int) -> Unit
) : RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image, parent, false)
        return ImageViewHolder(view)
    }

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        // The position runs from 0 up to images.size minus one, as reported by getItemCount, so it
        // indexes the list directly.
        holder.bind(images[position], position)
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageView: ImageView = itemView.findViewById(R.id.image_view)

        fun bind(breedImage: GalleryImage, position: Int) {
            val requestedImageSize = 500

            // Load the image into the ImageView
            if (itemView.context is BaseActivity) {
                breedImage.loadIntoView(imageView, itemView.context as BaseActivity, imageSizeInPx = requestedImageSize)
            } else {
                breedImage.loadIntoViewWithContext(imageView, itemView.context, imageSizeInPx = requestedImageSize)
            }

            // Handle click
            itemView.setOnClickListener {
                onImageClick(breedImage, position) // Notify the click callback
            }
        }
    }
}
