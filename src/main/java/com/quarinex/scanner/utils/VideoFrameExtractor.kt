package com.quarinex.scanner.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.quarinex.scanner.MainApp

object VideoFrameExtractor {
    /**
     * Takes [count] frames spread evenly over the first [maxDurationUs] microseconds of the video
     * at [uri] (over the whole video when it is shorter), the first at its start. The list always
     * has [count] entries; a frame that cannot be read is null.
     */
    @JvmStatic
    fun extractFrames(uri: Uri, count: Int, maxDurationUs: Long): List<Bitmap?> {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(MainApp.getAppContext(), uri)
            val durationUs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()?.times(1000) ?: maxDurationUs
            val spanUs = minOf(durationUs, maxDurationUs)
            val stepUs = if (count > 1) spanUs / count else 0L
            return (0 until count).map { i ->
                retriever.getFrameAtTime(i * stepUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            }
        } finally {
            retriever.release()
        }
    }
}
