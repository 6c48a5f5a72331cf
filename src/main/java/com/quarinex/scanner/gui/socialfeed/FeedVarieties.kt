/*
 * Defines which feed varieties the social feed offers, gives each one a tab title, maps database
 * errors to message resources, and wraps a FeedVariety to change one of its members. Varieties are
 * identified by fully qualified class-name strings. getFeedVarietyTabTitle must recognize every
 * name that feedVarietyClassNames and loadAdminFeedVarieties can return, or it throws. Each
 * wrapper forwards every property and fetchPage to the wrapped instance and differs in a single
 * member: showsHeader, duration or the fetchPage result. Wrappers take and return a FeedVariety,
 * so they can be nested.
 */
package com.quarinex.scanner.gui.socialfeed

import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.DatabaseError
import com.quarinex.scanner.persisting.database.IsOfflineError
import com.quarinex.scanner.persisting.database.SocialFeed
import com.quarinex.scanner.utils.getString
import com.quarinex.scanner.utils.logError
import app.feedback.TimeFrame

/**
 * Returns the four standard names followed by up to two admin names. listOfNotNull drops an admin
 * entry whose fetch function is null. For example, if only fetchPostReports is present, the result
 * has five names and ends with CallbackFeedVariety.
 */
suspend fun SocialFeed.loadAdminFeedVarieties(): List<String> {
    val feedVarietyClassNames = feedVarietyClassNames()
    return feedVarietyClassNames + listOfNotNull(
        adminFunctions()?.fetchPostReports?.let { CallbackFeedVariety::class.qualifiedName!! },
        adminFunctions()?.fetchUserByReports?.let { UserReportsFeedVariety::class.qualifiedName!! }
    )
}

/**
 * Callers receive the names in this order: post of the day, trending, database, recent.
 */
fun feedVarietyClassNames(): List<String> {
    return listOf(
        PostOfTheDayFeedVariety::class.qualifiedName!!,
        TrendingFeedVariety::class.qualifiedName!!,
        DatabaseFeedVariety::class.qualifiedName!!,
        RecentFeedVariety::class.qualifiedName!!
    )
}

/**
 * Matches against the qualifiedName of six classes. The two admin titles are fixed strings rather
 * than string resources. Any other name is logged and then rejected with IllegalArgumentException.
 */
fun getFeedVarietyTabTitle(feedVarietyClassName: String): String {
    return when (feedVarietyClassName) {
        PostOfTheDayFeedVariety::class.qualifiedName -> R.string.feed_tab_post_of_the_day.getString()
        DatabaseFeedVariety::class.qualifiedName -> R.string.feed_tab_database.getString()
        RecentFeedVariety::class.qualifiedName -> R.string.feed_tab_recent.getString()
        TrendingFeedVariety::class.qualifiedName -> R.string.feed_tab_trending.getString()
        CallbackFeedVariety::class.qualifiedName -> "Reports (Admin)"
        UserReportsFeedVariety::class.qualifiedName -> "User reports (Admin)"
        else -> {
            val errMsg = "Tried to get a feed variety tab title with invalid class name."
            val exception = IllegalArgumentException(errMsg)
            // Logging before the throw records the bad name even if a caller catches the
            // exception.
            logError(exception)
            throw exception
        }
    }
}

/**
 * An IsOfflineError maps to the offline message without logging. Every other DatabaseError is
 * logged under tag and maps to the generic error message.
 */
fun DatabaseError.getErrorStringResId(tag: String): Int {
    return if (this is IsOfflineError) {
        R.string.error_offline
    } else {
        logError(tag, this)
        R.string.error_generic
    }
}

/**
 * Helper function that creates a wrapper around another [FeedVariety] instance that transforms
 * the loaded variety using the provided [f] function.
 * The `fetchPage` method of the original feed variety continues to handle the loading logic,
 * but its result is passed through [f] to allow for custom transformation
 * of the loaded variety.
 */
fun FeedVariety.transformPosts(
    f: suspend (TimeFrame?, FeedVariety.Result) -> FeedVariety.Result
): FeedVariety {
    // The transform receives the same timeFrame that was passed to fetchPage, together with the
    // inner result.
    return TransformingFeedVariety(this) { timeFrame, loadedVariety ->
        f(timeFrame, loadedVariety)
    }
}

/**
 * Wrapper that overrides the `showsHeader` property of another [FeedVariety]
 * with the provided [showsHeader] value.
 */
fun FeedVariety.withFlagOverride(
    showsHeader: Boolean
): FeedVariety {
    return FeedVarietyWithFlag(this, showsHeader)
}

/**
 * Wrapper that overrides the `duration` property of another [FeedVariety]
 * with the provided [duration] value.
 */
fun FeedVariety.withDurationOverride(
    duration: Long
): FeedVariety {
    return FeedVarietyWithDuration(this, duration)
}

/**
 * Every getter except showsHeader reads inner on each access, so changes in the wrapped variety
 * still show through. showsHeader stays fixed at the value given at construction.
 */
private class FeedVarietyWithFlag(
    private val inner: FeedVariety,
    private val showsHeaderOverride: Boolean
) : FeedVariety {
    override val titleResId: Int
        get() = inner.titleResId
    override val postActionListener: PostActionListener
        get() = inner.postActionListener
    override val timeFrame: TimeFrame?
        get() = inner.timeFrame
    override val duration: Long
        get() = inner.duration
    override val viewHolderFactory: FeedViewHolderFactory
        get() = inner.viewHolderFactory
    override val showsHeader: Boolean
        get() = showsHeaderOverride
    override val isPaginated: Boolean
        get() = inner.isPaginated
    override val isTimeFrameSelectable: Boolean
        get() = inner.isTimeFrameSelectable
    override val pageSize: Long
        get() = inner.pageSize
    override val showsAds: Boolean
        get() = inner.showsAds
    override val usesAdManager: Boolean
        get() = inner.usesAdManager

    override suspend fun fetchPage(timeFrame: TimeFrame?) = inner.fetchPage(timeFrame)
}

/**
 * Only duration is fixed at construction. All other members, including fetchPage, read the wrapped
 * variety live.
 */
private class FeedVarietyWithDuration(
    private val inner: FeedVariety,
    duration: Long
) : FeedVariety {
    override val titleResId: Int
        get() = inner.titleResId
    override val postActionListener: PostActionListener
        get() = inner.postActionListener
    override val timeFrame: TimeFrame?
        get() = inner.timeFrame
    /**
     * inner.duration is never consulted once this wrapper exists.
     */
    override val duration: Long = duration
    override val viewHolderFactory: FeedViewHolderFactory
        get() = inner.viewHolderFactory
    override val showsHeader: Boolean
        get() = inner.showsHeader
    override val isPaginated: Boolean
        get() = inner.isPaginated
    override val isTimeFrameSelectable: Boolean
        get() = inner.isTimeFrameSelectable
    override val pageSize: Long
        get() = inner.pageSize
    override val showsAds: Boolean
        get() = inner.showsAds
    override val usesAdManager: Boolean
        get() = inner.usesAdManager

    override suspend fun fetchPage(timeFrame: TimeFrame?) = inner.fetchPage(timeFrame)
}

/**
 * Delegates every property to inner and changes only the result of fetchPage.
 */
private class TransformingFeedVariety(
    private val inner: FeedVariety,
    private val transform: suspend (TimeFrame?, FeedVariety.Result) -> FeedVariety.Result
) : FeedVariety {
    override val titleResId: Int get() = inner.titleResId
    override val postActionListener: PostActionListener get() = inner.postActionListener
    override val timeFrame: TimeFrame? get() = inner.timeFrame
    override val duration: Long get() = inner.duration
    override val viewHolderFactory: FeedViewHolderFactory get() = inner.viewHolderFactory
    override val showsHeader: Boolean get() = inner.showsHeader
    override val isPaginated: Boolean get() = inner.isPaginated
    override val isTimeFrameSelectable: Boolean get() = inner.isTimeFrameSelectable
    override val pageSize: Long get() = inner.pageSize
    override val showsAds: Boolean get() = inner.showsAds
    override val usesAdManager: Boolean get() = inner.usesAdManager

    /**
     * Waits for the inner fetch to finish before transforming its result. If the inner fetch
     * throws, transform is not called and the exception propagates.
     */
    override suspend fun fetchPage(timeFrame: TimeFrame?): FeedVariety.Result {
        val loadedVariety = inner.fetchPage(timeFrame)
        return transform(timeFrame, loadedVariety)
    }
}
