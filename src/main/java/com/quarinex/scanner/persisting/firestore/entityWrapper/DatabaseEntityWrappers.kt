/*
 * Adapts Firestore data objects to the app's database entity interfaces by wrapping them. Scanned
 * breed maps are filtered to the breed keys the offline classifier supports in its closed-world
 * mode. Users and user reports are wrapped together with the FirestoreDatabase, which they use for
 * later lookups. Achievements are built from a user wrapper and a definition.
 */
package com.quarinex.scanner.persisting.firestore.entityWrapper

import app.achievements.AchievementDefinition
import com.quarinex.scanner.ai.siwalu.OfflineClassifier
import com.quarinex.scanner.persisting.database.entities.Achievement
import com.quarinex.scanner.persisting.database.entities.ScannedBreedInfo
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.SocialUserReport
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserReportEntry
import com.quarinex.scanner.persisting.firestore.dbobjects.ScannedBreedInfoProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.SiwaluUser
import app.stats.BreedScanRecord
import app.entity.wrapper.ScannedBreedInfoWrapper

// Scanned breed info
internal fun ScannedBreedInfoProperties.asDatabase(key: String): ScannedBreedInfo = ScannedBreedInfoWrapper(BreedScanRecord(key, this))
/**
 * Keeps only entries whose key is in the closed-world supported set, and wraps each kept value
 * with its own key. For example, if the set holds "x" but not "y", then input {x, y} yields a map
 * with only x. Empty input gives an empty map.
 */
internal fun Map<String, ScannedBreedInfoProperties>.closedWorldAsDatabase(): Map<String, ScannedBreedInfo> {
    // Fetched once per call, not once per entry.
    val supportedBreeds = OfflineClassifier.getSupportedBreedKeysClosedWorld()
    return this
        .mapNotNull { (breedKey, info) ->
            if (supportedBreeds.contains(breedKey)) breedKey to info.asDatabase(breedKey) else null
        }
        .toMap()
}

// User
internal fun SiwaluUser.asDatabaseUser(database: FirestoreDatabase): SocialUser = FirestoreUser(this, database)

// Achievements
internal fun SiwaluUser.buildDatabaseAchievement(challenge: AchievementDefinition, db: FirestoreDatabase) = buildDatabaseAchievement(FirestoreUser(this, db), challenge)
private fun buildDatabaseAchievement(user: FirestoreUser, challenge: AchievementDefinition): Achievement =
    AchievementWrapper(user, challenge)


// User report
internal fun DBUserReportEntry.asSocialUserReport(database: FirestoreDatabase): SocialUserReport = FirestoreSocialUserReport(database, this)
