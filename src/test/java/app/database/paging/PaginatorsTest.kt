package app.database.paging

import com.quarinex.scanner.persisting.database.entities.Paginator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The paging rules the feeds rest on: pages in order, the end of a list, exact pages over gaps. */
class PaginatorsTest {

    private suspend fun <T> Paginator<T>.allPages(size: Long): List<List<T>> {
        val pages = mutableListOf<List<T>>()
        var next: Paginator<T>? = this
        while (next != null) {
            val (page, following) = next.resolveNext(size)
            pages += page
            next = following
        }
        return pages
    }

    @Test
    fun pagesComeInOrderAndTheLastHasNoNext() = runBlocking {
        val pages = (1..5).toList().fromList().mapItems { it * 10 }.allPages(2)
        assertEquals(listOf(listOf(10, 20), listOf(30, 40), listOf(50)), pages)

        val (firstTwo, rest) = (1..5).toList().fromList().take(2).resolveNext(10)
        assertEquals(listOf(1, 2), firstTwo)
        assertNull(rest)
    }

    @Test
    fun exactPagesReadOverDroppedItemsAndChainedLists() = runBlocking {
        // Odd numbers resolve to nothing and are dropped, so every source page of 2 gives 1 item.
        val evens = (1..10).toList().fromList().scanItems { if (it % 2 == 0) it else null }.buffered()
        val (page, next) = evens.concat(listOf(100).fromList()).resolveExactly(3)
        assertEquals(listOf(2, 4, 6), page)
        assertEquals(listOf(8, 10, 100), next!!.resolveExactly(3).first)
    }
}
