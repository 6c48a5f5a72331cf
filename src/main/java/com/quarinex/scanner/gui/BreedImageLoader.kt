/*
 * Points an ImageView at a breed picture through a Glide request builder that the caller supplies.
 * A known breed with a main image loads a variant URI when the image has variants, or a resized
 * URL when it has a loader, optionally limited to Glide's cache. An unknown breed gets the puppy
 * placeholder. Every path ends with into on this view.
 */
package com.quarinex.scanner.gui

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.breed.ExtendedBreed
import app.breed.ImageVariant
import com.bumptech.glide.RequestBuilder
import com.quarinex.scanner.R
import com.quarinex.scanner.utils.LogTags
import com.quarinex.scanner.utils.Logger

fun ImageView.loadBreedImage(
    breed: ExtendedBreed,
    glideRequestBuilder: RequestBuilder<Drawable>,
    useOnlineResource: OnlineResourcePolicy,
    preferHeadOnly: Boolean
) {
    var imageRequest = glideRequestBuilder
    imageRequest.load(null as Drawable?)
    if (breed.isKnown) {
        val breedImage = breed.getMainImage()
        if (breedImage != null) {
            when {
                breedImage.hasVariant() -> {
                    imageRequest
                        .load(
                            if (preferHeadOnly)
                                breedImage.getUriForVariant(ImageVariant.HEAD_ONLY, ImageVariant.FULL_RESIZED)
                            else
                                breedImage.getUriForVariant(ImageVariant.FULL_RESIZED)
                        )
                        .into(this)
                }
                breedImage.hasLoader -> {
                    // With the NEVER policy the request only reads Glide's cache, so an image that
                    // was never cached is not fetched from the network.
                    if (useOnlineResource == OnlineResourcePolicy.NEVER) {
                        imageRequest = imageRequest.onlyRetrieveFromCache(true)
                    }
                    imageRequest.load(breedImage.resizeUrl(250))
                }
                else -> Logger.warn(
                    LogTags.tagFor(this),
                    "We got a breed image, but it does neither have an online image nor an offline image. Why do we have this breed image in the first place?"
                )
            }
        }
    } else {
        imageRequest.load(R.drawable.placeholder_puppy_face)
    }

    imageRequest.into(this)
}
