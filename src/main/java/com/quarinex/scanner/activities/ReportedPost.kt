/*
 * Wraps a Report so it can sit in a feed as a comment row under its post. The reporter is the
 * creator, the reason is the text, and the report time is the creation date. The row has no admin
 * functions, never updates and cannot be reported. Its resolvable parcels the post's resolvable
 * and the report's resolvable, and rebuilds the ReportedPost when resolved.
 */
package com.quarinex.scanner.activities

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.adapter.SocialFeedViewHolderFactory
import com.quarinex.scanner.persisting.database.entities.Comment
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostAdministratingFunctions
import com.quarinex.scanner.persisting.database.entities.Report
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/** The report rows are comment rows: the reporter, the date and the reason. */
internal val ReportedPostViewHolderFactory: FeedViewHolderFactory get() = SocialFeedViewHolderFactory

/**
 * One report of the post [post], shown below it like a comment of the reporter with the reason as
 * its text.
 */
internal class ReportedPost(
    private val post: ParcelableResolvable<Post>,
    private val report: Report,
) : Comment {
    /**
     * Built from the report time in milliseconds and the reporter id; a report at 42 ms by "u1"
     * gets "report:42:u1". Two reports by one reporter in the same millisecond share an id.
     */
    override val id: String get() = "report:${report.reportDateTime.time}:${report.reporter?.id}"
    override val text: String get() = report.reason
    override val creationDate: Date get() = report.reportDateTime
    /**
     * Reading the creator of a report whose reporter is null throws instead of returning null.
     */
    override val creator: ParcelableUserEntityResolvable<SocialUser>
        get() = report.reporter ?: throw IllegalStateException("The report has no reporter")
    /**
     * No location, never blocked and always visible, so FeedItem.CommentItem always shows its
     * content.
     */
    override val gps: Pair<Double, Double>? get() = null
    override val blocked: ParcelableResolvable<Report>? get() = null
    override val visible: Boolean get() = true

    /** A report is not moderated itself. */
    override suspend fun adminFunctions(): PostAdministratingFunctions? = null

    /**
     * As ConcretePostComment, FeedItem's default classifier turns it into a CommentItem row.
     */
    override fun concretize(): ConcretePost = ConcretePost.ConcretePostComment(this)

    /**
     * Holds the report's resolvable rather than the Report, so only parcelable values are kept.
     */
    override fun asResolvable(): ParcelableResolvable<Comment> = ReportedPostResolvable(post, report.asResolvable())

    /**
     * Completes without emitting, so the row never refreshes itself.
     */
    override fun updateFlow(): Flow<ConcretePost> = emptyFlow()

    /** A report cannot be reported. */
    override suspend fun report(reportReason: String) {}

    class ReportedPostResolvable(
        private val post: ParcelableResolvable<Post>,
        private val report: ParcelableResolvable<Report>,
    ) : ParcelableResolvable<Comment> {
        /**
         * Null when the report no longer resolves.
         */
        override suspend fun resolve(): Comment? = report.resolve()?.let { ReportedPost(post, it) }

        /**
         * Without a URI, the row cannot be shared as a link.
         */
        override suspend fun toUri(): Uri? = null

        override fun describeContents(): Int = 0

        /**
         * The post is written first, then the report; createFromParcel reads them in the same
         * order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(post, flags)
            dest.writeParcelable(report, flags)
        }

        companion object CREATOR : Parcelable.Creator<ReportedPostResolvable> {
            override fun createFromParcel(parcel: Parcel): ReportedPostResolvable {
                val loader = ReportedPostResolvable::class.java.classLoader
                // Both resolvables must be present in the parcel; a null read throws at the !!.
                return ReportedPostResolvable(parcel.readParcelable(loader)!!, parcel.readParcelable(loader)!!)
            }

            override fun newArray(size: Int): Array<ReportedPostResolvable?> = arrayOfNulls(size)
        }
    }
}
