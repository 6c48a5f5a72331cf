/*
 * Robolectric tests that read the bundled breed database through BreedRepository: names, aliases,
 * family links, images, the full breed list, the unknown-breed fallback and localized names.
 * Before each test the default locale is set to English and the singleton is reset by reflection,
 * and after it the saved locale is restored, so no test sees another test's locale or cached
 * repository.
 */
package app.breed

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/** The breed database asset as the breed page and the breed list read it. */
@RunWith(RobolectricTestRunner::class)
class BreedRepositoryTest {
    /**
     * Captured when the test instance is created, before the Before method changes it.
     */
    private val savedLocale = Locale.getDefault()

    @Before
    fun openFreshRepository() {
        // English first, so the display names and fallbacks below compare against English text.
        Locale.setDefault(Locale.ENGLISH)
        // The repository is a process-wide singleton; each test's app opens its own copy.
        BreedRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun restoreLocale() = Locale.setDefault(savedLocale)

    @Test
    fun breedPageFindsNamesFamilyAndImages() {
        val persian = BreedRepository.getInstance().getBreedByKey("persian")
        assertEquals("Persian", persian.displayName)
        assertTrue(persian.aliases.map { it.aliasName }.containsAll(listOf("Persian Longhair", "Perser")))
        // Both breeds listed here name persian in their family: exotic_shorthair as a parent
        // (checked below), himalayan as its father.
        assertEquals(listOf("exotic_shorthair", "himalayan"), persian.children.map { it.key })
        val himalayan = BreedRepository.getInstance().getBreedByKey("himalayan")
        assertSame(persian, himalayan.father)
        // Himalayan's siblings are persian's other children, which leaves exotic_shorthair; the
        // cast shows the list holds a wider type than Breed.
        assertEquals(listOf("exotic_shorthair"), himalayan.siblingBreeds.map { (it as Breed).key })
        val exotic = BreedRepository.getInstance().getBreedByKey("exotic_shorthair")
        assertEquals(listOf("british_shorthair", "persian"), exotic.parents.map { it.key })
        // With two parents, exotic_shorthair is not purebred.
        assertFalse(exotic.isPurebred)
        assertEquals("Persian cat", persian.favoriteWikiPageTitle)
        // The main image has to load from the asset as a bitmap or tiles.
        assertNotNull(persian.mainImage!!.getBestAvailableBitmapOrTilesFromFullResized(true))
        assertEquals(GalleryImageRole.HEADER_IMAGE, persian.headerImage!!.role)
    }

    @Test
    fun breedListHoldsTheRealBreedsByName() {
        val breeds = BreedRepository.getInstance().getAllBreeds()
        // Fifteen breeds, none of them an open-world class.
        assertEquals(15, breeds.size)
        assertTrue(breeds.none { it.isOpenWorldClass })
        // The list already comes sorted by display name.
        assertEquals(breeds.map { it.displayName }.sorted(), breeds.map { it.displayName })
        // Aliases are checked only after preloadAliases has run.
        BreedRepository.getInstance().preloadAliases()
        assertTrue(breeds.first { it.key == "norwegian_forest_cat" }.aliases.any { it.aliasName == "Wegie" })
    }

    @Test
    fun unknownKeyGivesTheUnknownBreedOrNull() {
        val unknown = BreedRepository.getInstance().getBreedByKey("no_such_breed")
        assertFalse(unknown.isKnown)
        assertEquals("Unknown breed", unknown.displayName)
        // With the second argument false, an unknown key gives null instead of the unknown breed.
        assertNull(BreedRepository.getInstance().getBreedByKey("no_such_breed", false))
    }

    @Test
    fun namesFallBackToEnglish() {
        Locale.setDefault(Locale.GERMAN)
        // German has its own name for persian; british_longhair has none and falls back to the
        // English name.
        assertEquals("Perser", BreedRepository.getInstance().getBreedByKey("persian").localizedName)
        assertEquals("British Longhair", BreedRepository.getInstance().getBreedByKey("british_longhair").localizedName)
    }

    @Test
    fun imageFiltersSplitTheMainImageFromTheGallery() {
        val breed = BreedRepository.getInstance().getBreedByKey("siamese")
        // ONLY_MAIN yields just the main image, while breed.images holds the rest: the header
        // image and a plain gallery image.
        val main = BreedRepository.getInstance().getImages(breed, BreedRepository.ImageFilter.ONLY_MAIN)
        assertEquals(listOf(GalleryImageRole.MAIN_IMAGE), main.map { it.role })
        assertEquals(listOf(GalleryImageRole.HEADER_IMAGE, GalleryImageRole.NONE), breed.images.map { it.role })
    }
}
