/*
 * Wraps a user id as a Firestore handle. It points at the user's document, turns fetched
 * properties into a SiwaluUser, and reaches related data such as statistics, report entries and
 * administration functions. The companion checks usernames against a username index whose document
 * ids are the names themselves and whose documents hold a list of user ids. The id is the only
 * state: it addresses every document and is the only value carried through a Parcel.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import android.os.Parcelable

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestoreException
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.database.entities.UserAdministrationFunctions
import com.quarinex.scanner.persisting.database.entities.UserEntityID
import com.quarinex.scanner.persisting.firestore.CollectionKey
import com.quarinex.scanner.persisting.firestore.FirestoreRoot
import com.quarinex.scanner.persisting.firestore.FirestoreUsersRoot
import com.quarinex.scanner.persisting.firestore.database.AdminRights
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserStatistic
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserStatisticProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.SiwaluUser
import com.quarinex.scanner.persisting.firestore.dbobjects.SiwaluUserProperties
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.extensions.isOfflineError
import com.quarinex.scanner.persisting.firestore.extensions.isPermissionError
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tagOf
import app.feedback.UsernameCheck
import app.feedback.validateUsername
import config.AppConfig

import kotlinx.coroutines.tasks.await

/** A resolvable representing a [SiwaluUser] in Firestore.
 *
 * @param id the ID of the user
 */
class UserResolvable(override val id: String) : FirebaseObjectResolvable<SiwaluUserProperties, SiwaluUser>, UserEntityID {

    /** Only the document id is kept; the collection is not stored. */
    constructor(col: CollectionKey, doc: String) : this(doc)

    /**
     * The pair's first element is passed on but then discarded by the other secondary constructor,
     * so only the second element becomes the id.
     */
    constructor(id: Pair<CollectionKey, String>) : this(id.first, id.second)

    /**
     * Built anew from id on every access through userDoc; nothing is cached.
     */
    override val dbDocument: DocumentReference
        get() = userDoc(id)

    override val targetPropertyClass get() = SiwaluUserProperties::class.java

    /** Whether [obj] refers to the same user id, or null if [obj] is no user reference at all. */
    override fun resolvesTo(obj: Any): Boolean? = when (obj) {
        is UserEntityID -> obj.id == id
        is SiwaluUser -> obj.id == id
        else -> null
    }

    /**
     * The resulting SiwaluUser takes its id from this resolvable, so it is paired with whichever
     * document was read.
     */
    override fun propertiesToObject(prop: SiwaluUserProperties) = SiwaluUser(id, prop)

    /**
     * Statistics sit in a document addressed by the same id under FirestoreRoot; a null from
     * resolve() gives null rather than an empty statistic.
     */
    suspend fun resolveStatistics(): DBUserStatistic? =
        DocumentPropertyResolvable(documentReference(FirestoreRoot, id), DBUserStatisticProperties::class.java)
            .resolve()?.let { DBUserStatistic(id, it) }

    /**
     * Only builds a resolvable keyed by this user's id; nothing is read until it is resolved.
     */
    fun userReport() = ReportEntriesResolvable(id)

    /** Administration functions for this user with the given admin rights. */
    fun adminFunctions(db: FirestoreDatabase, rights: AdminRights): UserAdministrationFunctions =
        FirestoreUserAdministrationFunctions(db, this, rights)

    /** Administration functions for this user acting on its own account. */
    fun adminFunctionsForSelf(db: FirestoreDatabase): UserAdministrationFunctions =
        FirestoreUserAdministrationFunctions(db, this, AdminRights(canSeeUserBlockade = true))

    companion object {

        private const val INDEX_DISPLAY_NAME_USER_ID_FIELD = "userID"

        /** Checks if the given username is valid and not taken yet. */
        suspend fun usernameAllowed(name: String): UsernameCheck {
            // Local rules run first, so a malformed name is rejected without any Firestore read.
            val validationResult = AppConfig.USERNAME_VALIDATION_REQUIREMENTS.validateUsername(name)

            return when {
                !validationResult.isValid -> UsernameCheck.LocalValidationCheck(validationResult)
                else -> {
                    // Reached only for locally valid names; offline and other Firestore errors
                    // from the lookup propagate to the caller.
                    val isTaken = checkIfUsernameExists(name)
                    if (isTaken) UsernameCheck.UsernameAlreadyExists(name)
                    else UsernameCheck.createValid()
                }
            }
        }

        /** Checks if the given username already exists. A missing read permission counts as existing. */
        suspend fun checkIfUsernameExists(name: String): Boolean {
            try {
                // The index document's id is the name itself, so its existence alone decides
                // whether the name is taken.
                return documentReference(FirestoreUsersRoot, name).get().await().exists()
            } catch (e: FirebaseFirestoreException) {
                Logger.log(tagOf(this), "Cannot check if username exists: $e")
                Logger.logException(tagOf(this), e)
                // A denied read counts as taken, so usernameAllowed answers UsernameAlreadyExists
                // instead of failing.
                if (e.isPermissionError()) {
                    return true
                }
                // Offline failures are turned into IsOfflineError so callers can tell them apart;
                // every other error is rethrown unchanged.
                if (e.isOfflineError()) {
                    throw IsOfflineError("Cannot check for existing username because client is offline: $e")
                }
                throw e
            }
        }

        /** Returns the users registered under the given name. */
        suspend fun userByName(name: String): List<UserResolvable> {
            try {
                val document = documentReference(FirestoreUsersRoot, name).get().await()
                if (!document.exists()) {
                    return emptyList()
                }
                // Non-string entries are dropped, and a missing or non-list field gives no users;
                // for example ["a", 3, "b"] yields users a and b.
                val res = (document[INDEX_DISPLAY_NAME_USER_ID_FIELD] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
                return res.map { UserResolvable(it) }
            } catch (e: FirebaseFirestoreException) {
                Logger.log(tagOf(this), "Cannot search for username: $e")
                Logger.logException(tagOf(this), e)
                // Unlike checkIfUsernameExists, a permission error is not swallowed here and
                // propagates as is.
                if (e.isOfflineError()) {
                    throw IsOfflineError("Cannot search for username because client is offline: $e")
                }
                throw e
            }
        }

        // @JvmField exposes CREATOR as a static field, which is where Android looks up a
        // Parcelable's creator.
        @JvmField
        val CREATOR: Parcelable.Creator<UserResolvable> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<UserResolvable> {
        /**
         * Reads back the single string that writeToParcel wrote; the !! throws if that string was
         * null.
         */
        override fun createFromParcel(parcel: android.os.Parcel) = UserResolvable(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<UserResolvable>(size)
    }

    override fun describeContents(): Int = 0

    /**
     * Only the id is written, matching the one read in ParcelCreator.
     */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) = dest.writeString(id)
}
