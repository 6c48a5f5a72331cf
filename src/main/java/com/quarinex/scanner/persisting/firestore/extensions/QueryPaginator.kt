package com.quarinex.scanner.persisting.firestore.extensions

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import kotlinx.coroutines.tasks.await

private class QueryPaginator(
    val query: Query,
    val after: DocumentSnapshot?
) : Paginator<UserResolvable> {
    override suspend fun resolveNext(limit: Long?): Pair<List<UserResolvable>, Paginator<UserResolvable>?> {
        var q = query.let {
            if (limit == null) it else it.limit(limit)
        }.let {
            if (after == null) it else it.startAfter(after)
        }
        val snapshot = q.get().await()
        // A page smaller than the limit or an empty page is the last one
        val next = if (snapshot.documents.size < (limit ?: 0L) || snapshot.isEmpty)
            null
        else
            QueryPaginator(q, snapshot.documents.last())
        return Pair(snapshot.documents.map { UserResolvable(it.id) }, next)
    }
}

/** Pages through the users whose ids are the ids of the documents of this query. */
fun Query.paginatorOfUIDDocuments(): Paginator<UserResolvable> = QueryPaginator(this, null)
