package app.feedback

import app.breed.BreedRepository
import app.breed.ExtendedBreed
import app.user.AuthUser
import app.validation.ValidationRules.Validation
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.gui.AchievementPopup
import com.quarinex.scanner.gui.PopupManager
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.entities.Achievement
import com.quarinex.scanner.persisting.database.entities.OwnAchievement
import java.text.NumberFormat
import kotlinx.coroutines.tasks.await

/**
 * Wraps the receiver in an AchievementMap, so any Map, whatever its key and value types, can be
 * passed in.
 */
fun Map<String, Achievement>.wrapMap(): AchievementMap {
    return AchievementMap(this)
}

fun String.breedByKey(): ExtendedBreed {
    return BreedRepository.getInstance().getBreedByKey(this)
}

/**
 * Hands the popup to PopupManager and returns the receiver, so the call can be chained.
 */
fun OwnAchievement.showAchievement(activity: BaseActivity, animated: Boolean): OwnAchievement {
    PopupManager.getInstance().showPopup(activity, AchievementPopup(this), animated)
    return this
}

/**
 * Popups are requested in list order. The same list is returned for chaining.
 */
fun List<OwnAchievement>.showAchievements(activity: BaseActivity, animated: Boolean): List<OwnAchievement> {
    for (achievement in this) {
        achievement.showAchievement(activity, animated)
    }
    return this
}

/**
 * Formats a number according to the user/locale number formatting.
 *
 * Example:
 *  val formatted = 1234567.formatNumber()
 *  formatted == "1,234,567" for en_US
 */
fun Int.formatNumber(): String {
    // Uses the first locale of the app's current configuration, which is the user's top language
    // preference.
    val locale = MainApp.getInstance().resources.configuration.locales[0]
    return NumberFormat.getInstance(locale).format(this)
}


/**
 * The record an owned achievement is stored in: the profile of its owner, the signed-in user,
 * which holds all of the owner's achievements and XP.
 */
fun OwnAchievement.getAchievementData(): AuthUser = AuthUser.getCurrentUser() ?: throw LoginOnlyFeature()

/**
 * Saves the data of the achievement.
 */
suspend fun OwnAchievement.saveAchievement() {
    this.getAchievementData().save().await()
}

/**
 * Several achievements can share one data record. Each data id is saved only once, on its first
 * occurrence, and later duplicates are skipped.
 */
suspend fun List<OwnAchievement>.saveAchievements(): List<OwnAchievement> {
    val savedIds = mutableListOf<String>()

    forEach { achievement ->
        val data = achievement.getAchievementData()
        if (!savedIds.contains(data.id)) {
            achievement.saveAchievement()
            // The id is read again after saving, so it is the id reported by the data once saved.
            savedIds.add(achievement.getAchievementData().id)
        }
    }

    return this
}

/**
 * Returns null when the achievement is not yet eligible or is already unlocked. Otherwise it
 * returns the result of unlock().
 */
fun OwnAchievement.unlockIfEligible(): OwnAchievement? {
    if (canBeUnlocked() && !isUnlocked) {
        return unlock()
    }
    return null
}


/**
 * The checks run in a fixed order and the first failure wins: whitespace, maximum length, minimum
 * length, then the forbidden pattern. A null limit skips that check. Length counts UTF-16 chars.
 */
fun Validation.validateUsername(usernameToValidate: String): ValidationResult {
    val charLength = usernameToValidate.length
    // check for whitespaces at the beginning or end
    if (usernameToValidate.trim() != usernameToValidate) {
        return ValidationResult.Invalid
    }
    // check for maximal username length
    val maxNameLength = this.getMaxLength()
    if (maxNameLength != null && maxNameLength < charLength) {
        return ValidationResult.TooLong(charLength, maxNameLength)
    }
    // check for minimal username length
    val minNameLength = this.getMinLength()
    if (minNameLength != null && minNameLength > charLength) {
        return ValidationResult.TooShort(charLength, minNameLength)
    }
    // check for correctness of the username
    if (this.getForbiddenPattern()?.find(usernameToValidate) != null) {
        return ValidationResult.Empty
    }
    return ValidationResult.Valid
}
