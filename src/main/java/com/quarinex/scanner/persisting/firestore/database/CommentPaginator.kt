/*
 * Narrows a paginator of ConcretePost values to comments. The secondary constructor builds the
 * underlying PostQueryPaginator from a Firestore query, an optional starting snapshot and the
 * caches. Each page call delegates to the inner paginator and wraps its successor the same way.
 */
package com.quarinex.scanner.persisting.firestore.database

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.database.entities.Comment
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.Paginator

internal class CommentPaginator(val inner: Paginator<ConcretePost>) : Paginator<Comment> {

    constructor(basicQuery: Query, orderingOptions: DocumentSnapshot?, env: FirestoreCaches)
            : this(PostQueryPaginator(basicQuery, orderingOptions, env))

    override suspend fun resolveNext(count: Long?): Pair<List<Comment>, Paginator<Comment>?> {
        val (paginatorResult, newInner) = inner.resolveNext(count)
        // mapNotNull drops any post whose comment is null. A request for 10 can therefore return
        // fewer, for example 7 when 3 are other post types.
        return Pair(paginatorResult.mapNotNull { it.comment },
            newInner?.let { CommentPaginator(it) })
    }
}
