package com.quarinex.scanner.persisting.database

import app.feedback.UsernameCheck
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.HistoryEntry
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.firestore.database.DownAndUploadTaskManager
import kotlinx.coroutines.flow.Flow

/**
 * The app's database: the social feed, the users and the history entries stored online.
 */
interface Database : SocialFeed {

    /** The signed-in user, or null when nobody is signed in. */
    fun currentLoggedinUser(): AuthenticatedSocialUser?

    /** The signed-in user now and after each sign-in. */
    fun currentLoggedinUserFlow(): Flow<AuthenticatedSocialUser>

    fun getUserByID(id: String): ParcelableUserEntityResolvable<SocialUser>

    /** The users whose name is [name]. */
    suspend fun usersByName(name: String): List<ParcelableResolvable<SocialUser>>

    /** Whether [name] is a valid username that nobody has yet. */
    suspend fun usernameAllowed(name: String): UsernameCheck

    /** The history entry of id "userId/timestamp". */
    fun historyEntryByID(id: String): ParcelableResolvable<HistoryEntry>

    /** Copies the history entries between this device and the database. */
    val historyEntrySyncer: HistoryEntrySyncer

    /** The queues of the uploads and downloads of images. */
    fun getTaskManager(): DownAndUploadTaskManager
}
