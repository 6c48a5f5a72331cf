package com.quarinex.scanner.persisting.database.entities

import app.database.paging.ListPaginator

/**
 * Pages through a list of [T] (posts, users, reports, ...) that is loaded page by page. A paginator
 * is a position in the list: resolving a page gives its items and the paginator of the next page,
 * or null when the list has ended.
 */
interface Paginator<out T> {

    /**
     * Loads the next page of at most about [count] items (all remaining items for null). A page may
     * hold fewer items, even none, while a next paginator follows.
     */
    suspend fun resolveNext(count: Long?): Pair<List<T>, Paginator<T>?>

    /**
     * Loads exactly [count] items (all remaining items for null), reading as many pages as that
     * takes; fewer only when the list ends.
     */
    suspend fun resolveExactly(count: Long?): Pair<List<T>, Paginator<T>?> {
        if (count == null) return resolveNext(null)
        val items = ArrayList<T>()
        var next: Paginator<T>? = this
        while (next != null && items.size < count) {
            val (page, following) = next.resolveNext(count - items.size)
            items.addAll(page)
            next = following
        }
        return items to next
    }
}

/** A paginator over the items of this list. */
fun <T> List<T>.asPaginator(): Paginator<T> = ListPaginator(this, 0)
