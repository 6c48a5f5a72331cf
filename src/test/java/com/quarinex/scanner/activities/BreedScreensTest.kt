/*
 * Drives the breed screens end to end under Robolectric. Pages are opened by intent or by a click,
 * and the activity each one starts is read from its shadow and built in turn. Page text is
 * gathered from the view tree while the main looper is idled until the expected text appears.
 * Singletons are cleared before each test, the network stays offline unless goOnline is called,
 * and a redirected encyclopedia URL is reset after each test.
 */
package com.quarinex.scanner.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.breed.BreedRepository
import app.stats.VotingManager
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.BreedAdapter
import com.quarinex.scanner.ai.siwalu.ClassificationRecognition
import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered
import com.quarinex.scanner.gui.BreedCard
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.utils.deepLinkUrl
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The breed page, image viewer, licence, gallery and popup, the breed list and the vote. */
@RunWith(RobolectricTestRunner::class)
class BreedScreensTest {

    /**
     * A getter, so each use returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshSingletons() {
        // Repository and voting state from an earlier test would otherwise carry over, since both
        // live in static instance fields.
        for (singleton in listOf(BreedRepository::class.java, VotingManager::class.java)) {
            singleton.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }
    }

    @After
    fun defaultEncyclopedia() {
        System.clearProperty(BreedActivity.WIKI_URL_PROPERTY)
    }

    @Test
    fun breedPageFromTheListShowsEverySectionAndShares() {
        // Online, so the page loads the encyclopedia text; offline it shows only the short
        // description.
        goOnline()
        val breed = BreedRepository.getInstance().getBreedByKey("british_shorthair")
        val result = ClassificationResultFiltered(arrayListOf(ClassificationRecognition("british_shorthair", 0.9)))
        val image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // A persisted and unlocked scan with 0.9 confidence gives the page its latest results:
        // 90.0% and a count of one.
        HistoryEntry(image, image, result, true, true, null, null, null, null, false, System.currentTimeMillis())
            .apply { persist(); unlockThisEntry() }

        val list = Robolectric.buildActivity(BreedListActivity::class.java).setup().get()
        val listView = list.findViewById<ListView>(R.id.breedList)
        // The list also holds header rows, which are not BreedItems, so the position is searched
        // for rather than assumed.
        val position = (0 until listView.adapter.count).first {
            (listView.adapter.getItem(it) as? BreedAdapter.BreedItem)?.breed?.key == "british_shorthair"
        }
        listView.performItemClick(null, position, 0)
        val page = openNext(list) as BreedActivity

        // The page fills its sections in the background; waiting for both the encyclopedia text
        // and the latest results keeps the later checks from running before these sections load.
        val text = waitForText(page) { "The British Shorthair is a sturdy cat" in it && "Your latest results" in it }
        assertTrue(text, "farm cats of Britain" in text)                                      // encyclopedia
        assertTrue(text, "•  British Blue" in text && "•  BKH" in text)                     // aliases
        assertTrue(text, "BSH" in text && "TICA" in text)                                     // attributes
        assertTrue(text, "A pure breed." in text && "Descendant breed" in text)              // children
        assertTrue(text, "78.0 %" in text)                                                    // accuracy
        assertTrue(text, "90.0%" in text && "You scanned this breed 1 times." in text)        // latest results
        assertEquals(1, page.findViewById<GridLayout>(R.id.imagesGrid).childCount)           // photos

        page.findViewById<View>(R.id.headerShareButton).performClick()
        // Share wraps the send intent in a chooser, and the send text is the breed's deep link.
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(deepLinkUrl(breed), share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun photoOpensInTheViewerAndItsLicence() {
        val page = openBreedPage("british_shorthair")
        waitForText(page) { "Photos" in it }
        page.findViewById<GridLayout>(R.id.imagesGrid).getChildAt(0).performClick()
        val viewer = openNext(page)
        // The grid's first photo is the second image in the viewer's count.
        assertEquals("2 / 2", viewer.findViewById<TextView>(R.id.counterView).text.toString())
        assertEquals("British Shorthair (photo)", viewer.findViewById<TextView>(R.id.titleView).text.toString())

        viewer.findViewById<View>(R.id.licenseView).performClick()
        val licence = openNext(viewer)
        assertEquals("CC0 1.0", licence.findViewById<TextView>(R.id.txtLicenseShortName).text.toString())
        assertEquals("Breed Scanner", licence.findViewById<TextView>(R.id.txtArtist).text.toString())
        // For this CC0 photo the permission section is hidden.
        assertEquals(View.GONE, licence.findViewById<View>(R.id.containerPermission).visibility)
    }

    @Test
    fun galleryAndPopupLeadToTheBreed() {
        val page = openBreedPage("persian")
        waitForText(page) { "Photos" in it }
        // The page grid shows six photos, while the gallery shows all seven after the header
        // image.
        assertEquals(6, page.findViewById<GridLayout>(R.id.imagesGrid).childCount)
        page.findViewById<View>(R.id.showAllPhotosButton).performClick()
        val gallery = openNext(page)
        val grid = gallery.findViewById<RecyclerView>(R.id.galleryGrid)
        assertEquals(8, grid.adapter!!.itemCount) // the header image and all seven photos

        val host = Robolectric.buildActivity(BreedListActivity::class.java).setup().get()
        val breed = BreedRepository.getInstance().getBreedByKey("persian")
        // The popup is started from a host activity and read back as that host's next started
        // activity; clicking its card starts the breed page with the breed key as an extra.
        breed.openBreedPopup(host)
        val popup = openNext(host)
        val card = popup.findViewById<ViewGroup>(R.id.popupContainer).getChildAt(0) as BreedCard
        assertEquals("Persian", card.binding.name.text.toString())
        card.performClick()
        assertEquals("persian", shadowOf(popup).nextStartedActivity.getStringExtra("com.quarinex.catscanner.EXTRA_BREED_KEY"))
    }

    @Test
    fun breedListSearchesFuzzilyByNameFifeCodeAndAlias() {
        val list = Robolectric.buildActivity(BreedListActivity::class.java).setup().get()
        val listView = list.findViewById<ListView>(R.id.breedList)
        val adapter = listView.adapter as BreedAdapter
        assertEquals(1, adapter.getItemViewType(0))  // pinned header of the unsupported breeds

        /** The breeds found for [query], once the best match is [expectedFirst]. */
        fun search(query: String, expectedFirst: String): List<BreedAdapter.BreedItem> {
            list.findViewById<EditText>(R.id.breedSearchField).setText(query)
            // Filtering finishes later than setText, so the wait is on the best match. The results
            // are then all cast to BreedItem, which fails if a header row remains.
            waitUntil { (adapter.getItem(0) as? BreedAdapter.BreedItem)?.breed?.key == expectedFirst }
            return (0 until adapter.count).map { adapter.getItem(it) as BreedAdapter.BreedItem }
        }
        // A misspelt name, a FIFE code in capitals and an alias each find their breed, and the
        // unknown breed ends the list found for the alias.
        search("main con", "maine_coon")
        search("ABY", "abyssinian")
        assertEquals("unknown", search("Wegie", "norwegian_forest_cat").last().breed.key)
        val card = adapter.getView(0, null, listView) as BreedCard
        // The caption names the alias that matched.
        assertEquals("Also known as: Wegie", card.binding.searchCaption.text.toString())
    }

    @Test
    fun voteForAnUnsupportedBreedFromItsPage() {
        val page = openBreedPage("exotic_shorthair")
        val text = waitForText(page) { "Vote for this breed" in it }
        assertTrue(text, "Bred from:" in text && "Parent breed" in text)
        // One click records the vote, hides the button and thanks the user.
        page.findViewById<View>(R.id.sectionVoteButton).performClick()

        assertFalse(VotingManager.getInstance().isVotingAvailable(BreedRepository.getInstance().getBreedByKey("exotic_shorthair")))
        assertEquals(View.GONE, page.findViewById<View>(R.id.sectionVoteButton).visibility)
        assertTrue("Thank you" in page.findViewById<TextView>(R.id.sectionVoteText).text)
    }

    @Test
    fun aSecondVoteIsRefused() {
        val host = Robolectric.buildActivity(BreedListActivity::class.java).setup().get()
        // A vote cast beforehand through the manager makes the page show the counted message
        // instead of the button.
        VotingManager.getInstance().voteForBreed(BreedRepository.getInstance().getBreedByKey("himalayan"), host)
        val page = openBreedPage("himalayan")
        val text = waitForText(page) { "Vote for this breed" in it }
        assertTrue(text, "your vote for this breed has been counted" in text)
        assertEquals(View.GONE, page.findViewById<View>(R.id.sectionVoteButton).visibility)
    }

    @Test
    fun offlinePageShowsTheShortDescription() {
        // Robolectric's default network has no internet, so without goOnline the page falls back
        // to the summary and says why.
        val text = waitForText(openBreedPage("british_shorthair")) { "Summary" in it }
        assertTrue(text, "No internet connection." in text && "A sturdy cat with a dense, plush coat." in text)
    }

    @Test
    fun failingEncyclopediaFallsBackToTheShortDescription() {
        goOnline()
        // Port 0 asks for a free port, which is closed again at once, so connections to it fail
        // and the encyclopedia cannot be reached.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty(BreedActivity.WIKI_URL_PROPERTY, "http://localhost:$closedPort/")
        val text = waitForText(openBreedPage("british_shorthair")) { "Summary" in it && "could not be reached" in it }
        assertTrue(text, "A sturdy cat with a dense, plush coat." in text)
    }

    @Test
    fun unknownBreedIsTakenToBeRare() {
        goOnline()
        val page = openBreedPage("unknown")
        val text = waitForText(page) { "seems to be rare" in it }
        assertTrue(text, "This breed seems to be rare" in text)
        // For the unknown breed, the vote button is not in the view tree at all.
        assertEquals(null, page.findViewById<View>(R.id.sectionVoteButton))
    }

    /** Gives Robolectric's default network internet access (it has none). */
    private fun goOnline() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /**
     * No idling happens here; callers wait for the text they need through waitForText.
     */
    private fun openBreedPage(key: String): BreedActivity =
        Robolectric.buildActivity(
            BreedActivity::class.java,
            Intent(app, BreedActivity::class.java).putExtra("com.quarinex.catscanner.EXTRA_BREED_KEY", key)
        ).setup().get()

    /** Starts the activity [from] asked for last. */
    private fun openNext(from: Activity): Activity {
        // The class to build is read from the intent's component, and the same intent is passed on
        // so that its extras reach the new activity.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts the page shows, once [done] holds for them (the page loads in the background). */
    private fun waitForText(activity: Activity, done: (String) -> Boolean): String {
        var text = ""
        // The lambda keeps the last text it read, which is returned once done accepts it.
        waitUntil { text = texts(activity.window.decorView).joinToString("\n"); done(text) }
        return text
    }

    private fun waitUntil(condition: () -> Boolean) {
        // The limit is 10 seconds; once it passes, assertTrue fails with the message timed out.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Idling runs posted main-thread work, and the sleep gives background threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Collects text from every TextView in the tree, buttons and edit fields included, without
     * checking visibility, so text in hidden views counts too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
