package app.entity.wrapper

import app.feedback.ClassificationRecognitionList

import com.quarinex.scanner.ai.siwalu.ClassificationResultFiltered
import com.quarinex.scanner.history.HistoryEntry
import com.quarinex.scanner.persisting.database.entities.ClassificationRecognition
import com.quarinex.scanner.persisting.database.entities.OwnHistoryEntry
import com.quarinex.scanner.persisting.database.entities.RecognitionResultList
import com.quarinex.scanner.persisting.firestore.database.FirestoreDatabase

/**
 * Transforms the client-side [HistoryEntry] to a database entity.
 *
 * Returns null if the [HistoryEntry] does not have the minimum data to stay alive.
 *
 * @param db The database access point.
 */
fun HistoryEntry.toOwnHistoryEntry(db: FirestoreDatabase): OwnHistoryEntry? {
    // Entries without the minimum data become null instead of a database entity, so callers must
    // handle the missing value.
    if (!hasMinimumDataToStayAlive()) {
        return null
    }

    return OwnedHistoryEntry(this, db)
}

fun com.quarinex.scanner.ai.siwalu.ClassificationRecognition.toClassificationRecognition(): ClassificationRecognition = ClassificationRecognitionWrapper(this)

fun ClassificationResultFiltered.toRecognitionResultList(): RecognitionResultList {
    // The list carries the first recognition's confidence, or 1.0 when that entry is null.
    if (isNothing()) {
        return ClassificationRecognitionList(recognitions[0]?.confidence ?: 1.0)
    }

    return ClassificationResultRecognitionList(this)
}
