package com.quarinex.scanner.persisting.database.entities

/** Anything that stands for a user of the given id (the user itself or a reference to it). */
interface UserEntityID {
    val id: String
}

/** Anything that stands for a post of the given id (the post itself or a reference to it). */
interface PostEntityID {
    val id: String
}

/** Anything that stands for the history entry [timestampString] of the user [userId]. */
interface HistoryEntryEntityId {
    val timestampString: String
    val userId: String
}

/** Input that is checked before it is written (post drafts, comments). */
interface Validateable
