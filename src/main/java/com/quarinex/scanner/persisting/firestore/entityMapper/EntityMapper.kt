package com.quarinex.scanner.persisting.firestore.entityMapper

import app.user.BaseUser
import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.database.resolvable.then
import com.quarinex.scanner.persisting.firestore.CollectionKey
import com.quarinex.scanner.persisting.firestore.FirestoreUsersRoot
import com.quarinex.scanner.persisting.firestore.dbobjects.AchievementProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.FirebaseSaveHelper
import com.quarinex.scanner.persisting.firestore.dbobjects.SiwaluUser
import com.quarinex.scanner.persisting.firestore.dbobjects.SiwaluUserProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.UserProfileProperties
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.tasks.asTask
import kotlinx.coroutines.tasks.await

/**
 * Loads and saves users ([BaseUser]) as their user documents ([SiwaluUser]). A save also keeps the
 * username index in step: one document per display name listing the ids of its users, which the
 * username check and the search by name read (nothing else writes it).
 */
class EntityMapper : ResolvableEntityMapper<BaseUser, SiwaluUser, SiwaluUserProperties, CollectionKey, String> {

    override fun createResolvable(collKey: CollectionKey, docKey: String): Resolvable<BaseUser?> =
        UserResolvable(docKey).then { BaseUser(it) }

    @Suppress("UNCHECKED_CAST")
    override fun entityToFirebase(entity: BaseUser): SiwaluUser = SiwaluUser(
        entity.id,
        SiwaluUserProperties(
            displayName = entity.displayName,
            userDescription = entity.userDescription,
            gamingProfile = UserProfileProperties(
                entity.gamingProfile.totalXP,
                entity.gamingProfile.unlockedAchievements as Map<String, AchievementProperties>
            ),
            gimmickBreedKey = entity.gimmickBreedKey,
            isAnonymousCached = entity.isAnonymous,
            profileImage = entity.createProfileImage(),
            stats = entity.stats.statsForDb,
            guidelinesAcceptedDate = entity.guidelinesAcceptedDate?.let { Timestamp(it) },
        )
    )

    /** Saves the user document, then moves the user in the username index when its name changed. */
    @OptIn(DelicateCoroutinesApi::class)
    override fun save(entity: BaseUser): Task<Void?> = GlobalScope.async<Void?> {
        val user = entityToFirebase(entity)
        val savedName = user.path.get().await().get(DISPLAY_NAME) as? String
        FirebaseSaveHelper.saveToFirebase(user)
        val name = user.properties.displayName
        if (savedName != name) {
            indexDocument(savedName)?.let { doc -> doc.setUserIds(doc.userIds() - user.id) }
            indexDocument(name)?.let { doc -> doc.setUserIds(doc.userIds() - user.id + user.id) }
        }
        null
    }.asTask()

    /** The index document of the name; null for a name that cannot be a document id. */
    private fun indexDocument(name: String?): DocumentReference? =
        if (name.isNullOrEmpty() || name.contains('/')) null else documentReference(FirestoreUsersRoot, name)

    private suspend fun DocumentReference.userIds(): List<String> =
        (get().await().get(USER_IDS) as? List<*>)?.filterIsInstance<String>() ?: emptyList()

    /** A name nobody has any more leaves the index. */
    private suspend fun DocumentReference.setUserIds(ids: List<String>) {
        if (ids.isEmpty()) delete().await() else set(mapOf(USER_IDS to ids)).await()
    }

    private companion object {
        const val DISPLAY_NAME = "displayName"
        const val USER_IDS = "userID"
    }
}
