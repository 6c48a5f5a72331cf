/*
 * Adapts a PostReportIndex to PostReportMetaInfo. Each property reads the index, or the database,
 * again on every access instead of copying a value once.
 */
package com.quarinex.scanner.persisting.firestore.resolvable

import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.PostReportMetaInfo
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.firestore.database.FirestoreCaches
import com.quarinex.scanner.persisting.firestore.dbobjects.PostReportIndex
import java.util.Date

/**
 * The report summary of a post, read from the post report index.
 */
internal class PostReportMetaInfoImpl(val index: PostReportIndex, val env: FirestoreCaches) : PostReportMetaInfo {
    /**
     * Every access asks env.database for the post with index.postID.
     */
    override val post: Resolvable<ConcretePost> get() = env.database.postByID(index.postID)
    override val numberOfDistinctReports: Int get() = index.properties.totalDistinctReports
    /**
     * Null when the index has no lastUpdate.
     */
    override val lastReport: Date? get() = index.properties.lastUpdate?.toDate()
}
