package config

import app.validation.ValidationRules.Validation

/**
 * Settings of the app's input rules.
 */
object AppConfig {
    /** Usernames: 3 to 30 characters of letters, digits, spaces, '_', '.' and '-'. */
    @JvmField
    val USERNAME_VALIDATION_REQUIREMENTS = Validation(3, 30, Regex("[^\\p{L}\\p{N} _.\\-]"))
}
