/*
 * Shows one scan from the history: its cropped photo, the texts that ResultTextBinder fills from
 * the result, and a button to the best guess's breed page. start puts only the entry's timestamp
 * in the intent. onCreate reads the entry back through HistoryStore.parseHistoryEntryFromIntent.
 */
package com.quarinex.scanner.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.quarinex.scanner.R
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.history.HistoryStore
import com.quarinex.scanner.history.ResultTextBinder

/**
 * The result of a scan: its photo, the result's title and texts, and a button to the breed page
 * of the best guess.
 */
class ResultActivity : BaseActivity(R.layout.activity_result) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The entry is taken from the starting intent, so the activity must be started with one
        // that identifies a history entry.
        val entry = HistoryStore.parseHistoryEntryFromIntent(intent)
        val result = entry.result
        findViewById<ImageView>(R.id.resultImage).setImageBitmap(entry.bitmapCropped)
        ResultTextBinder.bindTitle(findViewById<TextView>(R.id.resultTitle), result)
        ResultTextBinder.bindDescription(findViewById<TextView>(R.id.resultDescription), result)
        ResultTextBinder.bindOtherBreeds(findViewById<TextView>(R.id.resultOtherBreeds), result)
        // Opens the breed of the result's best guess.
        findViewById<Button>(R.id.breedPageButton).setOnClickListener {
            BreedActivity.start(result.bestGuess.breed, this)
        }
    }

    companion object {
        /**
         * Only the entry's timestamp travels under this key, not the entry itself.
         */
        private const val EXTRA_HISTORY_ENTRY_TIMESTAMP = "com.quarinex.catscanner.EXTRA_HISTORY_ENTRY_TIMESTAMP"

        /** Shows the result of [entry]. */
        @JvmStatic
        fun start(activity: Activity, entry: HistoryEntry) {
            activity.startActivity(
                Intent(activity, ResultActivity::class.java).putExtra(EXTRA_HISTORY_ENTRY_TIMESTAMP, entry.timestamp)
            )
        }
    }
}
