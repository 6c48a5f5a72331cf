/*
 * Checks that deep links are routed to the right screen. A breed URL built by DeepLinkHelper leads
 * to BreedActivity with the breed key as an extra. A post URL leads to CommentsActivity with a
 * resolvable post, which the test resolves to compare its text.
 */
package com.quarinex.scanner.activities

import android.content.Intent
import android.net.Uri
import app.breed.BreedRepository
import com.quarinex.scanner.gui.socialfeed.newPost
import com.quarinex.scanner.gui.socialfeed.signIn
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.waitFor
import kotlinx.coroutines.runBlocking
import com.quarinex.scanner.utils.DeepLinkHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A breed link opens that breed's page, a post link that post with its comments. */
@RunWith(RobolectricTestRunner::class)
class DynamicLinkActivityTest {
    @Test
    fun aBreedLinkOpensThatBreed() {
        // breedUrl returns a nullable value, and !! makes the test fail if no link exists for this
        // breed.
        val link = DeepLinkHelper.breedUrl(BreedRepository.getInstance().getBreedByKey("bengal"))!!
        val activity = Robolectric.buildActivity(
            DynamicLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))
        ).setup().get()
        // Running the posted main-looper work records the forwarded start before it is read.
        ShadowLooper.idleMainLooper()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(BreedActivity::class.java.name, opened.component!!.className)
        assertEquals("bengal", opened.getStringExtra("com.quarinex.catscanner.EXTRA_BREED_KEY"))
    }

    @Test
    fun aPostLinkOpensThatPostWithItsComments() {
        // The post is created under a signed-in account, and its id goes into the link.
        signIn("linked@example.com")
        val post = newPost("follow the link")
        val activity = Robolectric.buildActivity(
            DynamicLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkHelper.postUrl(post.id)))
        ).setup().get()
        var opened: Intent? = null
        // The post link is resolved asynchronously, so the test polls until a start is recorded.
        // nextStartedActivity removes each intent it returns, so the intent is kept in a variable.
        waitFor { opened = shadowOf(activity).nextStartedActivity; opened != null }
        assertEquals(CommentsActivity::class.java.name, opened!!.component!!.className)
        @Suppress("DEPRECATION")
        val shown = opened!!.getParcelableExtra<ParcelableResolvable<TopLevelPost>>(CommentsActivity.EXTRA_POST)!!
        assertEquals("follow the link", runBlocking { shown.resolve() }!!.text)
    }
}
