package config

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.breed.Breed
import app.breed.BreedRepository
import app.breed.ExtendedBreed
import com.quarinex.scanner.R

/**
 * One app of the scanner family. Each flavor recognises the breeds of one animal, whose
 * open-world class in the breed database has the key [breedKey]; the other flavors' animals are
 * open-world results in this app.
 */
class BreedFlavor private constructor(
    /** The short id that scopes this flavor's data on the server. */
    val idShort: String,
    val name: String,
    val breedKey: String,
    @StringRes val titleResId: Int,
    @DrawableRes val iconResId: Int,
    /** True when this flavor's animal is known not to be classifiable in this app yet. */
    val isUnsupportedExpected: Boolean,
    private val order: Int,
) {
    val isFirstFlavor: Boolean get() = order == 0
    val isSecondFlavor: Boolean get() = order == 1
    val isThirdFlavor: Boolean get() = order == 2

    /** The open-world breed of this flavor's animal. */
    val breed: ExtendedBreed get() = BreedRepository.getInstance().getBreedByKey(breedKey)

    /** A headline of this flavor for a result of [breed]; null, as no flavor defines one. */
    fun getResourceIdForBreed(breed: Breed): Int? = null

    override fun toString() = name

    companion object {
        @JvmField val DOG = BreedFlavor("dog", "Dog Scanner", "dog", R.string.flavor_dog_title, R.drawable.flavor_dog_icon, false, 0)
        @JvmField val CAT = BreedFlavor("cat", "Cat Scanner", "cat", R.string.flavor_cat_title, R.drawable.flavor_cat_icon, false, 1)
        @JvmField val HORSE = BreedFlavor("horse", "Horse Scanner", "horse", R.string.flavor_horse_title, R.drawable.flavor_horse_icon, true, 2)

        @JvmStatic
        val all: List<BreedFlavor> = listOf(DOG, CAT, HORSE)
    }
}
