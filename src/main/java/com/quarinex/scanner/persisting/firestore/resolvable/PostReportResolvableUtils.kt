/*
 * Maps post ids to Firestore document references and turns a report index into a
 * PostReportMetaInfo, backed by the given FirestoreCaches.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import com.google.firebase.firestore.DocumentReference
import com.quarinex.scanner.persisting.database.entities.PostReportMetaInfo
import com.quarinex.scanner.persisting.firestore.PostDocumentPath
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.database.FirestoreCaches
import com.quarinex.scanner.persisting.firestore.dbobjects.PostReportIndex

/**
 * PostEntityResolvable.dbDocument calls this with one argument on every access.
 */
internal fun doc(id: String): DocumentReference = PostDocumentPath.documentReference(id)


/**
 * Converts the given post report index to a [PostReportMetaInfo] instance.
 */
fun PostReportIndex.toPostReportMetaInfo(env: FirestoreCaches): PostReportMetaInfo = PostReportMetaInfoImpl(this, env)
