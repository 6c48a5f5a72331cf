/*
 * Builds maps of achievements for a user from the app's achievement definitions and the profile's
 * record of unlocked ones. The all, unlocked and locked maps each start from the full definition
 * map. The unlocked map is driven by the stored keys, and the locked map is the definitions minus
 * those keys. Every value is turned into a database achievement with the user and database, and
 * each map is then wrapped.
 */
package com.quarinex.scanner.persisting.firestore.extensions

import app.achievements.AchievementDefinition
import app.feedback.AchievementMap
import app.feedback.wrapMap
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.dbobjects.SiwaluUser
import com.quarinex.scanner.persisting.firestore.dbobjects.UserProfileProperties
import com.quarinex.scanner.persisting.firestore.entityWrapper.buildDatabaseAchievement
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.tag

fun UserProfileProperties.allAchievements(user: SiwaluUser, db: FirestoreDatabase): AchievementMap =
    allDefinitions().asAchievementMap(user, db)

/**
 * Iterates the stored keys rather than the definitions. A key with no matching definition is
 * logged and dropped by mapValuesNotNull, so the result can hold fewer entries than
 * unlockedAchievements. For example, stored keys a, b and x with definitions for only a and b give
 * a map of a and b plus one warning.
 */
fun UserProfileProperties.unlockedAchievements(user: SiwaluUser, db: FirestoreDatabase): AchievementMap {
    val allDefinitions = allDefinitions()
    return unlockedAchievements.mapValuesNotNull {
        val achievement: AchievementDefinition? = allDefinitions[it.key]
        if (achievement == null) {
            Logger.warn(this.tag(), "Challenge ${it.key} is in database but not found in the app (user id: ${user.id}")
        }
        achievement?.let { definition -> user.buildDatabaseAchievement(definition, db) }
    }.wrapMap()
}

/**
 * This is the complement of the unlocked set by key. Definitions a, b and c with stored key a give
 * b and c. Stored keys that have no definition have no effect here.
 */
fun UserProfileProperties.lockedAchievements(user: SiwaluUser, db: FirestoreDatabase): AchievementMap {
    val unlockedAchievementsKeys = unlockedAchievements.keys
    return allDefinitions()
        .filterKeys { !unlockedAchievementsKeys.contains(it) }
        .asAchievementMap(user, db)
}

private fun Map<String, AchievementDefinition>.asAchievementMap(user: SiwaluUser, db: FirestoreDatabase): AchievementMap =
    mapValues { (_, v) -> user.buildDatabaseAchievement(v, db) }.wrapMap()

/** Every achievement definition of the app, by id. */
@Suppress("UNCHECKED_CAST")
private fun allDefinitions() = AchievementDefinition.getAll() as Map<String, AchievementDefinition>

// ------------------------------------------------------------------------------------------------------------
// Helper function to transform the map

inline fun <K, V, W : Any> Map<K, V>.mapValuesNotNull(f: (Map.Entry<K, V>) -> W?): Map<K, W> =
    mapNotNull { f(it)?.let { v -> it.key to v } }.toMap()
