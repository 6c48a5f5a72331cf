package com.quarinex.scanner.activities

import android.content.Intent
import android.net.Uri
import app.breed.BreedRepository
import com.quarinex.scanner.utils.DeepLinkHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Job 24: a breed link opens that breed's page. */
@RunWith(RobolectricTestRunner::class)
class DynamicLinkActivityTest {
    @Test
    fun aBreedLinkOpensThatBreed() {
        val link = DeepLinkHelper.breedUrl(BreedRepository.getInstance().getBreedByKey("bengal"))!!
        val activity = Robolectric.buildActivity(
            DynamicLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))
        ).setup().get()
        ShadowLooper.idleMainLooper()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(BreedActivity::class.java.name, opened.component!!.className)
        assertEquals("bengal", opened.getStringExtra("com.quarinex.catscanner.EXTRA_BREED_KEY"))
    }
}
