package com.quarinex.scanner.persisting.firestore.dbobjects

/**
 * How old a post is, as stored in its age field: a new post is "now"; later the label tells the
 * newest time frame the post still belongs to.
 */
enum class AgeLabel(private val value: String) {
    Now("now"),
    Day("day"),
    Week("week"),
    Month("month"),
    Year("year");

    fun asString(): String = value
}
