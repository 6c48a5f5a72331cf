/*
 * Wraps a paginator of concrete posts so that each page comes out as top-level posts. Every next
 * paginator it gets back is wrapped the same way, so the whole chain of pages yields only
 * top-level posts.
 */
package com.quarinex.scanner.persisting.firestore.database

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.TopLevelPost

internal class TopLevelPostPaginator(val inner: Paginator<ConcretePost>) : Paginator<TopLevelPost> {

    /**
     * Pages through the query results with a PostQueryPaginator, starting after the given
     * snapshot.
     */
    constructor(basicQuery: Query, orderingOptions: DocumentSnapshot?, env: FirestoreCaches)
            : this(PostQueryPaginator(basicQuery, orderingOptions, env))

    override suspend fun resolveNext(count: Long?): Pair<List<TopLevelPost>, Paginator<TopLevelPost>?> {
        // The count passed here limits the inner page before any posts are filtered.
        val (paginatorResult, newInner) = inner.resolveNext(count)
        // Comments are dropped, so a page can hold fewer than count items. A null next paginator
        // ends paging.
        return Pair(paginatorResult.mapNotNull { it.topLevelPost },
            newInner?.let { TopLevelPostPaginator(it) })
    }
}
