/*
 * Writes the properties of any DBWithProperty to its document reference and suspends until
 * Firestore confirms the write. A non-null fieldsToSave list limits the write to those fields,
 * while null replaces the whole document. Success and failure are both logged under a tag derived
 * from the object, and exceptions are caught rather than rethrown.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.SetOptions
import com.quarinex.scanner.utils.LogTags
import com.quarinex.scanner.utils.Logger
import kotlinx.coroutines.tasks.await

abstract class FirebaseSaveHelper {
    companion object {
        /**
         * JvmStatic also exposes this as a static method to Java callers.
         */
        @JvmStatic
        suspend fun saveToFirebase(property: DBWithProperty) {
            try {
                val fieldsToSave = property.properties.fieldsToSave
                if (fieldsToSave != null) {
                    // Only the listed fields are merged into the stored document.
                    property.path.set(property.properties, SetOptions.mergeFields(fieldsToSave)).await()
                } else {
                    property.path.set(property.properties).await()
                }
                Logger.info(LogTags.tagOf(property), String.format("Document %1\$s successfully saved.", property.path.path))
            } catch (exception: Exception) {
                Logger.error(
                    LogTags.tagOf(property),
                    String.format("Error writing %1\$s document: %2\$s", property.path.path, exception.message)
                )
            }
        }
    }
}
