package config

import app.breed.Breed
import com.quarinex.scanner.shopping.BillingHelperProvider
import com.quarinex.scanner.utils.DeepLinkHelper

/**
 * Facts about this app: which flavor of the scanner family it is and what follows from that.
 * Callers reach the members statically or through getInstance() / instance.
 */
object AppInfo {

    val instance: AppInfo @JvmName("instance") get() = this
    @JvmStatic fun getInstance() = this

    /** This app is the cat flavor. */
    @JvmStatic fun getCurrentFlavor(): BreedFlavor = BreedFlavor.CAT
    @JvmStatic fun defaultFlavor() = getCurrentFlavor()

    /** The other apps of the family, which the more-menu links to. */
    @JvmStatic fun getFlavors(): List<BreedFlavor> = BreedFlavor.all - getCurrentFlavor()

    /** The flavors whose animals are open-world results here (all the others). */
    @JvmStatic fun getOpenWorldFlavors(): List<BreedFlavor> = getFlavors()

    /** The flavor whose animal [breed] is, or null when it is none. */
    @JvmStatic fun flavorFor(breed: Breed): BreedFlavor? = BreedFlavor.all.find { it.breedKey == breed.key }

    /** The key of this flavor's own open-world class. */
    fun getDefaultBreedKey() = getCurrentFlavor().breedKey

    /** The first path part of this app's web links ("<prefix>-scanner"). */
    fun getUrlPrefix() = getCurrentFlavor().idShort

    fun getDownloadLink() = DeepLinkHelper.downloadUrl()

    fun supportsExtraAchievement() = true

    /** Whether the user owns premium. */
    val isPremium: Boolean get() = BillingHelperProvider.getInstance().isPremium
}
