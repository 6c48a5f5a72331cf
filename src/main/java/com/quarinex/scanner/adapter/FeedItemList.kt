/*
 * Keeps the ordered rows of a feed: an optional head row fixed at position 0, content rows with
 * native ad rows spliced among them, a placeholder row when there is no content, and an optional
 * footer kept last. Mutating calls return the affected index or index range so callers can report
 * the change to a list view. Appends take the footer off, add rows and ads, then put the footer
 * back. Ad spacing carries over between appends through the last ad index.
 */
package com.quarinex.scanner.adapter

import com.quarinex.scanner.utils.Logger

internal class FeedItemList(
    head: FeedItem? = null,
    elementList: MutableList<FeedItem> = mutableListOf(),
    private val footerItem: FeedItem? = null,
    private val noPostsId: Int,
    private val shouldShowAds: () -> Boolean
) {
    /**
     * Shares the passed list instead of copying it, so later changes show through both references.
     */
    private val items: MutableList<FeedItem> = elementList
    private var headIndex: Int? = null
    /**
     * Distance of the footer from the end; only 0 is ever stored, so the footer index tracks the
     * list size as rows are added.
     */
    private var footerOffset: Int? = null
    private var placeholderIndex: Int? = null
    /**
     * Raw list index of the latest inserted ad; insertAds counts forward from it, using -1 when
     * null.
     */
    private var lastAdIndex: Int? = null

    /**
     * The head goes in before the placeholder check, so it is not counted as content and a list
     * with no elements gets a NoPostsItem after the head.
     */
    init {
        head?.let {
            items.add(0, it)
            headIndex = 0
        }
        addPlaceholder()
    }

    /**
     * Lets setHead tell its caller whether a new row appeared at the index or the row already
     * there was swapped.
     */
    sealed class ChangeResult(val index: Int) {
        class Inserted(index: Int) : ChangeResult(index)
        class Replaced(index: Int) : ChangeResult(index)
    }

    /**
     * Inserts a native ad item at the given index within the items list.
     *
     * @param index The index at which the native ad item should be inserted.
     * @return The index at which the native ad item was inserted.
     */
    fun insertNativeAd(index: Int): Int {
        items.add(index, FeedItem.NativeAdItem())
        return index
    }

    fun appendItems(vararg item: FeedItem): Pair<Int, Int> {
        return appendCollection(item.toList())
    }

    fun insertItem(item: FeedItem): Int {
        items.add(getInsertionIndex(), item)
        return getInsertionIndex()
    }

    /**
     * Returns the start index and an exclusive end: 3 rows without footer plus 2 new gives (3, 5);
     * with 2 rows and a footer, the footer is removed, 2 rows added and the footer re-added at 4,
     * giving (2, 4).
     */
    fun appendCollection(items: Collection<FeedItem>): Pair<Int, Int> {
        val wasFooterPresent = footerOffset != null
        removeFooter()

        // Read after the footer is removed, so new rows take the footer's old place and ads only
        // go at or after it.
        val startIndex = this.items.size // Get the start index before adding new items

        this.items.addAll(items)

        if (shouldShowAds()) insertAds(startIndex)

        if (wasFooterPresent) appendFooter()

        val endIndex = this.items.size - 1 - (footerOffset ?: -1)
        return Pair(startIndex, endIndex)
    }

    fun appendFooter(): Int? {
        footerItem?.let {
            if (footerOffset == null) {
                items.add(it)
                footerOffset = 0
                return getFooterIndex()
            }
        }
        return null
    }

    fun addPlaceholder(): Int? {
        if (getContentCount() == 0) {
            placeholderIndex = appendItems(FeedItem.NoPostsItem(noPostsId)).first
            return placeholderIndex
        }
        return null
    }

    fun getItem(index: Int): FeedItem = items[index]

    /**
     * Placeholder and ad rows count as content, since only head and footer are subtracted.
     */
    fun getContentCount(): Int = items.size - (if (headIndex != null) 1 else 0) - (if (getFooterIndex() != null) 1 else 0)

    fun getHeadItem(): FeedItem? = headIndex?.let { items[it] }

    fun getFooterIndex(): Int? = footerOffset?.let { items.size - 1 - it }

    fun getItems(): List<FeedItem> = items

    fun getFooterItem(): FeedItem? = getFooterIndex()?.let { items[it] }

    fun getSize(): Int = items.size

    /** The number of posts (and comments) in the list. */
    val postCount: Long
        get() = items.count { it is FeedItem.PostItem || it is FeedItem.CommentItem }.toLong()

    fun getInsertionIndex(): Int {
        return (headIndex ?: -1) + 1
    }

    fun insertAds(startIndex: Int) {
        // wait until the minNumberOfPostsBeforeNextAd is reached
        val minNumberOfPostsBeforeNextAd = 5
        var newAdInPostIndex = lastAdIndex ?: -1
        // With the null start of -1 the test reads contentCount > 5; 12 rows and no head give 12 /
        // 5 = 2 ads, at 4 and then 9, the second placed in the list already shifted by the first.
        if (getContentCount() - 1 - newAdInPostIndex > minNumberOfPostsBeforeNextAd) {
            // number of ads to add
            val numberOfAdsToAd = (getContentCount() - 1 - newAdInPostIndex) / minNumberOfPostsBeforeNextAd
            // loop through the number of ads to add
            repeat(numberOfAdsToAd) {
                newAdInPostIndex += minNumberOfPostsBeforeNextAd
                // Slots before the new rows are skipped but still advance the position;
                // lastAdIndex moves only on an actual insert.
                if (newAdInPostIndex >= startIndex) {
                    // insert an empty NativeAdItem at the specified index
                    lastAdIndex = insertNativeAd(newAdInPostIndex)
                } else {
                    Logger.v("Ads", "Skipping native ad in Social Feed at index $newAdInPostIndex, because it refers to an old restricted range.")
                }
            }
        }
    }

    /**
     * Returns the cleared range as start and exclusive end, read before clearing: head plus 4 rows
     * plus footer gives (1, 5). Head and footer are restored, no placeholder is added, and ad
     * spacing restarts.
     */
    fun clear(): Pair<Int, Int> {
        val head = getHeadItem()
        val footer = getFooterItem()
        val insertionIndex = getInsertionIndex()
        val clearedEndIndex = getFooterIndex() ?: items.size // Get index before clearing
        items.clear()
        headIndex = null
        footerOffset = null
        lastAdIndex = null // Reset lastAdIndex when clearing all items
        placeholderIndex = null
        head?.let { setHead(it) }
        // Re-adds a footer only if one was shown; appendFooter uses footerItem, not the captured
        // row.
        footer?.let { appendFooter() }
        return Pair(insertionIndex, clearedEndIndex)
    }

    fun removeHead(): Int? {
        return headIndex?.let {
            val removedIndex = it
            items.removeAt(it)
            headIndex = null
            removedIndex
        }
    }

    fun removeFooter(): Int? {
        return getFooterIndex()?.let {
            val removedIndex = it
            items.removeAt(it)
            footerOffset = null
            removedIndex
        }
    }

    fun removePlaceholder(): Int? {
        return placeholderIndex?.let {
            val removedIndex = it
            items.removeAt(it)
            placeholderIndex = null
            removedIndex
        }
    }

    /**
     * The head is kept at 0, so once set, further calls replace that row and return Replaced.
     */
    fun setHead(model: FeedItem): ChangeResult {
        headIndex?.let {
            items[it] = model
            return ChangeResult.Replaced(it)
        } ?: run {
            items.add(0, model)
            headIndex = 0
            return ChangeResult.Inserted(0) // New head is always inserted at the top
        }
    }
}
