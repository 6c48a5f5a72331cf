/*
 * Pages through post report index documents and converts each into PostReportMetaInfo. It holds an
 * optional cursor snapshot, which is null at the start, and every new page reuses the same query
 * and caches. Unparseable documents are logged and returned as null. The conversion itself uses
 * the shared cache environment.
 */
package com.quarinex.scanner.persisting.firestore.database

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.database.entities.PostReportMetaInfo
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostReportIndexProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.PostReportIndex
import com.quarinex.scanner.persisting.firestore.resolvable.toPostReportMetaInfo
import com.quarinex.scanner.utils.forClass
import com.quarinex.scanner.utils.log

internal class PostReportIndexPaginator(
    override val basicQuery: Query,
    override val after: DocumentSnapshot?,
    val env: FirestoreCaches
) : FirebaseQueryPaginator<PostReportMetaInfo> {

    override fun newPaginator(after: DocumentSnapshot) =
        PostReportIndexPaginator(basicQuery, after, env)

    override fun convertDoc(snapshot: DocumentSnapshot): PostReportMetaInfo? {
        val postReportIndexProperties = snapshot.toObject(DBPostReportIndexProperties::class.java)
            ?: let {
                log(
                    forClass(this),
                    "Cannot parse post report index of id ${snapshot.id}"
                )
                return null
            }
        // Unlike post conversion, no validity check or logging follows parsing; the id and
        // properties go straight to the conversion.
        return PostReportIndex(snapshot.id, postReportIndexProperties).toPostReportMetaInfo(env)
    }
}
