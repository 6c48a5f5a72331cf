/*
 * Pairs a Firestore document location with the properties stored there.
 */
package com.quarinex.scanner.persisting.firestore.dbobjects

import com.google.firebase.firestore.DocumentReference

interface DBWithProperty {
    val path: DocumentReference
    val properties: DBProperties
}
