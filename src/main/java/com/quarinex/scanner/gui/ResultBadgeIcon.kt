/*
 * Badge that shows the result of a scan: a cropped center image plus either a pie chart or a
 * single recognition. updateFromEntry suspends and loads the image in a child coroutine.
 * bindHistoryEntry works synchronously from a stored file path.
 */
package com.quarinex.scanner.gui

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import com.quarinex.scanner.R
import com.quarinex.scanner.ai.siwalu.BreedResultCategory
import com.quarinex.scanner.persisting.database.entities.HistoryEntry
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import config.AppConstants

class ResultBadgeIcon constructor(
    context: Context?,
    attrs: AttributeSet?
) : BaseBadgeIcon(context, attrs) {

    /**
     * Tries a URI first and falls back to resolving a bitmap, each under its own
     * MAX_DOWNLOAD_TIME_IN_MS timeout, so the worst case waits twice that. If both attempts give
     * nothing, the placeholder stays.
     */
    private suspend fun loadBitmap(resolvable: Resolvable<Bitmap?>) {
        val bitmapUriLoaded = withTimeoutOrNull(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
            val bitmapUri = resolvable.toUri()
            if (bitmapUri != null) super.setCenterImageUri(bitmapUri)
            bitmapUri != null
        } == true
        if (bitmapUriLoaded) return

        val bitmap = withTimeoutOrNull(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
            resolvable.resolve()
        }
        if (bitmap != null) {
            glideRequestBuilder
                .load(bitmap)
                .into(centeredImageView)
        }
    }

    private fun showPlaceholder() {
        glideRequestBuilder
            .load(placeholderResource)
            .into(centeredImageView)
    }

    /**
     * Shows the placeholder first so an earlier entry's image does not linger. Because of
     * coroutineScope, the call returns only after the launched image load finishes or times out. A
     * missing recognitions list shows the amber check and loads no image.
     */
    suspend fun updateFromEntry(entry: HistoryEntry, animated: Boolean): Unit = coroutineScope {
        showPlaceholder()
        val recognitions = entry.recognitions
        if (recognitions == null) {
            centeredImageView.setImageResource(R.drawable.check_amber_circle)
            return@coroutineScope
        }
        launch {
            entry.imageCropped()?.let { loadBitmap(it) }
        }

        // Mixed-breed and human-with-similar results use the pie chart with the center line
        // hidden. Every other category shows recognition 0.
        when (recognitions.resultType()) {
            BreedResultCategory.CW_MIXED_BREED_WITHOUT_MAJOR,
            BreedResultCategory.OW_HUMAN_WITH_SIMILAR_CW
            -> {
                pieChart.showRecognitions(recognitions, animated)
                coloredCenterLine.visibility = View.GONE
            }
            else -> showSingleRecognition(
                0, recognitions, animated
            )
        }
    }

    /**
     * Has the same branching as updateFromEntry but runs synchronously and shows no placeholder
     * first.
     */
    fun bindHistoryEntry(historyEntry: com.quarinex.scanner.history.HistoryEntry, animated: Boolean) {
        val result = historyEntry.result
        if (result == null) {
            centeredImageView.setImageResource(R.drawable.check_amber_circle)
            return
        }

        setCenterImagePath(
            historyEntry.bitmapCroppedPath
        )

        when (result.type) {
            BreedResultCategory.CW_MIXED_BREED_WITHOUT_MAJOR,
            BreedResultCategory.OW_HUMAN_WITH_SIMILAR_CW
            -> {
                pieChart.showResult(result, animated)
                coloredCenterLine.visibility = View.GONE
            }
            else -> {
                showSingleResult(
                    0, result, animated
                )
            }
        }
    }
}
