package com.quarinex.scanner.persisting.firestore.dbobjects

/** The kinds of posts, as stored in the type field of a post document. */
enum class PostType(private val value: String) {
    CompletePost("completePost"),
    HistoryEntryPost("historyEntryPost"),
    Comment("comment");

    fun asString(): String = value

    companion object {
        /** The kind stored as [value], or null for an unknown one. */
        fun fromString(value: String): PostType? = values().firstOrNull { it.value == value }
    }
}
