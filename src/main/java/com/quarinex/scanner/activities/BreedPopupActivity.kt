package com.quarinex.scanner.activities

import android.os.Bundle
import android.widget.FrameLayout
import app.feedback.breedByKey
import com.quarinex.scanner.R
import com.quarinex.scanner.gui.BreedCard

/**
 * A breed's card over the screen it was opened from (Breed.openBreedPopup); a tap on the card
 * opens the breed's page.
 */
class BreedPopupActivity : BaseActivity(R.layout.activity_breed_popup) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val breed = intent.getStringExtra("com.quarinex.catscanner.EXTRA_BREED_KEY")!!.breedByKey()
        val container = findViewById<FrameLayout>(R.id.popupContainer)
        container.addView(BreedCard(this, breed, container, false, true))
    }
}
