/*
 * Stands in for a real post when only a SocialUser is known: every field has a fixed empty or zero
 * value, liking and reporting do nothing, and the comment lists and update flows are empty. Its
 * admin functions still load the user's reports and wrap each one as a PlaceholderReport. Nested
 * parcelable resolvables store only the user or user-report resolvable and rebuild the wrapper
 * when resolved, so a placeholder can travel through a Parcel.
 */
package com.quarinex.scanner.activities

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.database.paging.EmptyPaginator
import app.database.paging.mapItems
import app.feedback.NewComment
import com.quarinex.scanner.persisting.database.entities.Comment
import com.quarinex.scanner.persisting.database.entities.CompletePost
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.PostAdministratingFunctions
import com.quarinex.scanner.persisting.database.entities.PostOrder
import com.quarinex.scanner.persisting.database.entities.Report
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.SocialUserReport
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import java.util.Date

internal class PlaceholderPost(val user: SocialUser) : CompletePost {

    /**
     * Derived from the user ID, e.g. user "abc" gives "###abc"; it is recomputed on each read.
     */
    override val id: String get() = "###${user.id}"
    override val creator get() = user.asResolvable()
    override val image: ParcelableResolvable<Bitmap?>? = null
    override val text: String? = null

    override val visible: Boolean = true // Assuming not deleted for placeholders
    override val blocked: ParcelableResolvable<Report>? = null // Assuming not blocked initially

    override val gps: Pair<Double, Double>? = null // No GPS for placeholder

    /**
     * The Unix epoch, returned as a new Date instance on each read.
     */
    override val creationDate get() = Date(0) // Using Date(0) for placeholder
    override val likeCount: Int = 0
    override val subcommentCount: Int = 0
    override val breeds: List<String>? = null

    override suspend fun isLikedFrom(userID: String) = false

    override fun isLikedFromFlow(userID: String): Flow<Boolean> = flowOf(false)

    override suspend fun report(reportReason: String) { /* No-op for placeholder */ }
    override suspend fun like() { /* No-op for placeholder */ }
    override suspend fun unlike() { /* No-op for placeholder */ }

    override suspend fun toggleLike() {
        super<CompletePost>.toggleLike()
    }

    /**
     * The requested order is ignored.
     */
    override fun resolveSubcomments(order: Array<PostOrder>): Paginator<Comment> {
        return EmptyPaginator() // No comments on a placeholder
    }

    /**
     * Emits nothing and completes at once, so collectors finish immediately.
     */
    override fun updateFlow(): Flow<ConcretePost> {
        return flowOf() // No updates for a placeholder
    }

    override fun subcommentsShouldRefreshFlow(): Flow<Unit> {
        return flowOf() // No subcomments to refresh
    }

    // Create AdminFunctions override
    inner class AdminFunctions : PostAdministratingFunctions {
        /**
         * The getter returns a new suspend lambda on each read; calling it runs loadReports on the
         * enclosing PlaceholderPost.
         */
        override val reports: (suspend () -> Paginator<Report>?)? get() = suspend {
            loadReports() // Call the suspend function from PlaceholderPost
        }

        // Delegate delete/block to defaults for placeholder
        override val delete get() = super.delete
        override val block get() = super.block
        override val reportMetaInfos get() = super.reportMetaInfos

    }

    /**
     * A new AdminFunctions object is created on each call.
     */
    override suspend fun adminFunctions() = AdminFunctions()

    override fun concretize(): ConcretePost = ConcretePost.CompletePost(this)

    override suspend fun answer(answer: NewComment): ParcelableResolvable<ConcretePost> {
        throw NotImplementedError()
    }

    /**
     * Resolving this gives a new PlaceholderPost built from the resolved user, not this instance.
     */
    override fun asResolvable(): ParcelableResolvable<CompletePost> = ParcelablePlaceholderPostResolvable(user.asResolvable())

    class ParcelablePlaceholderPostResolvable(private val userResolvable: ParcelableResolvable<SocialUser>) : ParcelableResolvable<CompletePost> {
        override suspend fun resolve(): PlaceholderPost? {
            // Yields null when the user cannot be resolved.
            return userResolvable.resolve()?.let { PlaceholderPost(it) }
        }

        override suspend fun toUri(): Uri? {
            return null
        }

        override fun describeContents(): Int {
            return 0
        }

        // Only the user resolvable is written; createFromParcel reads it back and throws if the
        // parcel held null.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(userResolvable, flags)
        }

        companion object CREATOR : Parcelable.Creator<ParcelablePlaceholderPostResolvable> {
            override fun createFromParcel(parcel: Parcel): ParcelablePlaceholderPostResolvable {
                return ParcelablePlaceholderPostResolvable(
                    parcel.readParcelable(ParcelablePlaceholderPostResolvable::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<ParcelablePlaceholderPostResolvable?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Adapts a SocialUserReport to the Report interface: reportDate becomes the report time and
     * text becomes the reason.
     */
    class PlaceholderReport(private val report: SocialUserReport): Report {
        override val reportDateTime: Date get() = report.reportDate
        override val reason get() = report.text
        override val reporter get() = report.reporter

        override fun asResolvable(): ParcelableResolvable<Report> = ParcelableReportResolvable(report.asResolvable())

        class ParcelableReportResolvable(private val innerResolvable: ParcelableResolvable<SocialUserReport>) : ParcelableResolvable<Report> {
            override suspend fun resolve(): PlaceholderReport? {
                return innerResolvable.resolve()?.let { PlaceholderReport(it) }
            }

            // Forwards to the wrapped user-report resolvable, unlike the post resolvable above,
            // which has no URI.
            override suspend fun toUri(): Uri? {
                return innerResolvable.toUri()
            }

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeParcelable(innerResolvable, flags)
            }

            companion object CREATOR : Parcelable.Creator<ParcelableReportResolvable> {
                override fun createFromParcel(parcel: Parcel): ParcelableReportResolvable {
                    return ParcelableReportResolvable(
                        parcel.readParcelable(ParcelableReportResolvable::class.java.classLoader)!!
                    )
                }

                override fun newArray(size: Int): Array<ParcelableReportResolvable?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * A null at any step (no admin functions, no reports function, or no paginator) gives an
     * EmptyPaginator. The reports function is called with null. Each item is cast to
     * SocialUserReport, so an item of any other type throws a ClassCastException.
     */
    suspend fun loadReports(): Paginator<Report>? {
        val userAdminFunctions = user.adminFunctions()
        val reportsMethod = userAdminFunctions?.reports
        val reportAsResolvables = reportsMethod?.invoke(null)
        return reportAsResolvables?.mapItems { PlaceholderReport(it as SocialUserReport) } ?: EmptyPaginator()
    }
}
