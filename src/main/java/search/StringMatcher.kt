package search

import java.text.Normalizer
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Fuzzy matching of a search [query] against names. Texts are compared without case, accents and
 * punctuation. A text containing the query matches fully (1.0); otherwise the similarity is the
 * best of the query against the whole text, its words, and their beginnings as long as the query,
 * each 1 minus the edit distance (typos and swapped letters) per letter. Similarities below
 * [minSimilarity] count as no match (0).
 */
class StringMatcher(query: String, private val minSimilarity: Double) {

    private val normalizedQuery = normalize(query)

    /** A query with nothing to compare (only spaces or punctuation) matches nothing. */
    fun isIgnored(): Boolean = normalizedQuery.isEmpty()

    /** How similar [text] is to the query, from 0 (no match) to 1. */
    fun similarityTo(text: String?): Double {
        if (text == null || isIgnored()) return 0.0
        val candidate = normalize(text)
        if (candidate.isEmpty()) return 0.0
        if (candidate.contains(normalizedQuery)) return 1.0
        val words = candidate.split(' ')
        val pieces = words + candidate + (words + candidate).map { it.take(normalizedQuery.length) }
        val best = pieces.maxOf { similarity(normalizedQuery, it) }
        return if (best >= minSimilarity) best else 0.0
    }

    private fun similarity(a: String, b: String): Double =
        1.0 - distance(a, b).toDouble() / max(a.length, b.length)

    /** The edit distance, a swap of two neighbouring letters counting as one edit. */
    private fun distance(a: String, b: String): Int {
        val d = Array(a.length + 1) { i -> IntArray(b.length + 1) { j -> if (i == 0) j else if (j == 0) i else 0 } }
        for (i in 1..a.length) {
            for (j in 1..b.length) {
                val cost = if (a[i - 1] == b[j - 1]) 0 else 1
                d[i][j] = min(min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost)
                if (i > 1 && j > 1 && a[i - 1] == b[j - 2] && a[i - 2] == b[j - 1]) {
                    d[i][j] = min(d[i][j], d[i - 2][j - 2] + 1)
                }
            }
        }
        return d[a.length][b.length]
    }

    private companion object {
        fun normalize(text: String): String =
            Normalizer.normalize(text.lowercase(Locale.ROOT), Normalizer.Form.NFD)
                .replace(Regex("\\p{M}+"), "")
                .replace(Regex("[^\\p{L}\\p{N}]+"), " ")
                .trim()
    }
}
