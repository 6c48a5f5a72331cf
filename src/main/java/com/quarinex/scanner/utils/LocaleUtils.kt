package com.quarinex.scanner.utils

import com.quarinex.scanner.R
import java.util.Locale

/**
 * The device's language and the language rules the texts need.
 */
object LocaleUtils {

    /** The ISO 639 code of the device language, e.g. "en" or "de". */
    @JvmStatic
    val deviceLanguageCode: String get() = Locale.getDefault().language

    @JvmStatic fun currentLocale(): Locale = Locale.getDefault()
    @JvmStatic fun getLanguageCode(): String = deviceLanguageCode
    @JvmStatic fun getCurrentLanguage(): String = deviceLanguageCode
    @JvmStatic fun currentLanguage(): String = deviceLanguageCode
    @JvmStatic fun getDeviceLanguage(): String = deviceLanguageCode

    /** The footer line printed under a shared result image. */
    @JvmStatic fun footerTextResId(): Int = R.string.share_image_footer

    /**
     * Joins [text] and [word] with a space, then applies [connectWordsInline].
     * In English, "This is a" and "Afghan Hound" give "This is an Afghan Hound".
     */
    @JvmStatic
    fun connectWords(text: String, word: String?): String =
        if (word.isNullOrEmpty()) text else connectWordsInline("$text $word", word)

    /**
     * Fixes the words in front of [word] where it stands in [text]. In English the article
     * "a"/"an" right before [word] is set by its first letter: "an" before a vowel, else "a".
     * Other languages and texts without such an article are returned unchanged.
     */
    @JvmStatic
    fun connectWordsInline(text: String, word: String?): String {
        if (word.isNullOrEmpty() || deviceLanguageCode != "en") return text
        val article = if (word.first().lowercaseChar() in "aeiou") "an" else "a"
        return Regex("\\b([Aa])n? (?=" + Regex.escape(word) + ")").replace(text) { match ->
            (if (match.groupValues[1] == "A") "A" + article.drop(1) else article) + " "
        }
    }
}
