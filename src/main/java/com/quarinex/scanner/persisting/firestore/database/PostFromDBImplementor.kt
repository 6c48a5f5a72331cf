/*
 * Presents a Firestore post record (DBPost) as a Post with administration functions. Plain fields
 * come straight from the wrapped DBPost, and FirestoreCaches supplies the database handle and the
 * local post update notifier. adminFunctions checks whether the current user owns the post and
 * what rights they hold, then exposes only the actions those rights allow. Delete and block both
 * set a boolean flag on the post document, then emit local updates so observers drop the post and
 * refresh the affected comment list. updateFlow merges remote document changes with those local
 * updates, and two private Parcelable resolvables let the creator and the blocking report be
 * looked up lazily.
 */
package com.quarinex.scanner.persisting.firestore.database

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestoreException
import com.quarinex.scanner.persisting.database.InvalidPermissionForUpdate
import com.quarinex.scanner.persisting.database.LoginOnlyFeature
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.Paginator
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.PostAdministratingFunctions
import com.quarinex.scanner.persisting.database.entities.PostReportMetaInfo
import com.quarinex.scanner.persisting.database.entities.Report
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.asPaginator
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.ParcelableUserEntityResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.database.resolvable.then
import com.quarinex.scanner.persisting.firestore.PostDocumentPath
import com.quarinex.scanner.persisting.firestore.PostReportEntryPath
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPost
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.PostReportProperty
import com.quarinex.scanner.persisting.firestore.documentReference
import com.quarinex.scanner.persisting.firestore.entityWrapper.asDatabaseUser
import com.quarinex.scanner.persisting.firestore.extensions.isOfflineError
import com.quarinex.scanner.persisting.firestore.extensions.isPermissionError
import com.quarinex.scanner.persisting.firestore.resolvable.FirebaseResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.PostEntityResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.ReportResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.UserResolvable
import com.quarinex.scanner.persisting.firestore.resolvable.mustHave
import com.quarinex.scanner.persisting.firestore.resolvable.toPostReportMetaInfo
import com.quarinex.scanner.persisting.firestore.unitPair
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.logTag
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.tasks.await

/**
 * Implementors provide env, inner, concretize and asResolvable; the rest of the members are
 * derived from inner and env.
 */
internal interface PostFromDBImplementor : Post, PostAdministratingFunctions {
    val env: FirestoreCaches
    val inner: DBPost

    override fun concretize(): ConcretePost

    override val id: String get() = inner.id
    override val text: String? get() = inner.properties.text
    override val creationDate: Date get() = inner.properties.createdDateTime.toDate()
    /**
     * Each access builds a new resolvable from the stored creator id; the user is only looked up
     * when resolve is called.
     */
    override val creator: ParcelableUserEntityResolvable<SocialUser>
        get() = CreatorResolvable(inner.properties.creatorID, env.database)
    /**
     * Null when the post has no position; otherwise the pair is ordered latitude, then longitude.
     */
    override val gps: Pair<Double, Double>? get() = inner.properties.position?.run { Pair(latitude, longitude) }
    /**
     * A stored blocking reason takes priority and yields a resolvable for that report under this
     * post's report entries. If only the isBlocked flag is set, the shared BlockedReport is
     * returned. With neither, the result is null.
     */
    override val blocked: ParcelableResolvable<Report>? get() {
        inner.properties.blockingReason?.let { reportUid ->
            BlockingReportResolvable(
                env.database,
                ReportResolvable(postID = unitPair(id), reportID = reportUid)
            ).mustHave().let { return it }
        }
        if (inner.properties.isBlocked) return BlockedReport
        return null
    }
    override val visible: Boolean get() = inner.visible

    override suspend fun adminFunctions(): PostAdministratingFunctions? {
        // Ownership alone unlocks delete, but block and both report views depend only on the
        // rights object.
        val isUsersPost = inner.properties.creatorID == getCurrentUser()?.id
        val currentUserRights = env.database.rightOfCurrentUser()
        // Returns null when the user neither owns the post nor has a rights object, so callers can
        // hide all admin actions at once.
        if (isUsersPost || currentUserRights != null) {
            return object : PostAdministratingFunctions {
                override val delete: (suspend () -> Unit)?
                    get() {
                        // For example, an owner with no rights still gets delete, while a
                        // non-owner needs canDeleteAnyPost set to true.
                        if (!isUsersPost && currentUserRights?.canDeleteAnyPost != true) {
                            return null
                        }
                        return { this@PostFromDBImplementor.delete() }
                    }
                override val block: (suspend () -> Unit)?
                    get() {
                        // Blocking needs canBlockAnyPost even when the current user is the post's
                        // creator.
                        if (currentUserRights?.canBlockAnyPost != true) return null
                        return { this@PostFromDBImplementor.block() }
                    }
                override val reportMetaInfos: (suspend () -> PostReportMetaInfo?)?
                    get() {
                        if (currentUserRights?.canSeeUserReports != true) return null
                        return {
                            val postId = postID()
                            (postId.reportMetaStatus()
                                ?.toPostReportMetaInfo(env)
                                ?: object : PostReportMetaInfo {

                                    override val post: Resolvable<ConcretePost>
                                        get() = this@PostFromDBImplementor.asResolvable().then {
                                            it.concretize()
                                        }
                                    override val numberOfDistinctReports: Int get() = 0
                                    override val lastReport: Date? get() = null
                                })
                        }
                    }
                override val reports: (suspend () -> Paginator<Report>?)?
                    get() {
                        if (currentUserRights?.canSeeReportsOfAnyPost != true) return null
                        // Loads every report into a list first, then wraps that list as a
                        // paginator.
                        return { this@PostFromDBImplementor.reports().asPaginator() }
                    }
            }
        }
        return null
    }

    /**
     * The post is deleted softly: the DELETED flag is set to true and the document stays in place.
     */
    suspend fun delete() = deleteByChangingFlag(DBPostProperties.Key.DELETED)

    suspend fun block() = deleteByChangingFlag(DBPostProperties.Key.IS_BLOCKED)

    /**
     * Permission and offline errors are logged and rethrown as InvalidPermissionForUpdate with
     * different messages; any other Firestore error is rethrown unchanged. The local updates below
     * are only emitted after the remote update succeeds.
     */
    private suspend fun deleteByChangingFlag(key: String) {
        try {
            PostDocumentPath.documentReference(id).update(key, true).await()
        } catch (e: FirebaseFirestoreException) {
            if (e.isPermissionError()) {
                Logger.log(
                    logTag,
                    "Cannot delete $id: $e",
                )
                throw InvalidPermissionForUpdate("Cannot delete post $id - invalid permissions: $e")
            } else if (e.isOfflineError()) {
                Logger.log(
                    logTag,
                    "Cannot delete $id: $e",
                )
                throw InvalidPermissionForUpdate("Cannot delete post $id - client is offline: $e")
            }
            throw e
        }
        val parentID = inner.properties.parentID
        // DeleteMe also ends the local stream in updateFlow for this post, through its takeWhile.
        env.postUpdater.emitUpdate(PostUpdateNotifier.PostUpdate.DeleteMe(postID = id))
        // An empty parentID marks a top-level post; otherwise the post is a subcomment of
        // parentID.
        if (parentID.isNotEmpty()) {
            // The post is a children of another post.
            // Wait a moment, then reload the parent post and emit an update for it.
            delay(1000)
            // If the parent cannot be resolved or concretized, no parent updates are sent and only
            // a log line is written.
            PostEntityResolvable(parentID).resolve()?.asConcretePost(env)?.let {
                env.postUpdater.emitUpdate(PostUpdateNotifier.PostUpdate.RefreshMe(it))
                env.postUpdater.emitUpdate(PostUpdateNotifier.PostUpdate.RefreshSubcomments(forPostID = parentID))
            } ?: Logger.log(logTag, "Invalid post after deleting a children")
        } else {
            // An empty forPostID targets the top-level list, matching the empty parentID used for
            // top-level posts.
            env.postUpdater.emitUpdate(PostUpdateNotifier.PostUpdate.RefreshSubcomments(forPostID = ""))
        }
    }

    /**
     * Produces one Report per report entry stored for this post id.
     */
    suspend fun reports(): List<Report> = ReportResolvable.reports(id).map { it.asReport(env.database) }

    /**
     * Requires a logged-in user and throws LoginOnlyFeature otherwise. Each call writes a new
     * entry under a random UUID, so repeated reports by the same user are stored separately.
     */
    override suspend fun report(reportReason: String) {
        val currentUserID = getCurrentUser()?.id ?: throw LoginOnlyFeature()
        val docUid = UUID.randomUUID().toString()
        PostReportEntryPath.documentReference(unitPair(id), docUid).set(
            PostReportProperty(
                reportReason,
                Timestamp.now(),
                currentUserID
            )
        ).await()
    }

    override fun asResolvable(): ParcelableResolvable<Post>

    /**
     * The first remote emission is dropped. Later remote values that convert to a ConcretePost are
     * forwarded, and values that convert to null are skipped.
     */
    override fun updateFlow(): Flow<ConcretePost> {
        val dbUpdatesFlow = postID().remoteUpdateFlow()
            .drop(1)
            .mapNotNull { it.asConcretePost(env) }

        // Only RefreshMe carries a post; other local update kinds are ignored. A DeleteMe ends
        // this stream.
        val localUpdatesFlow = env.postUpdater.updateFlow(id)
            .takeWhile { it !is PostUpdateNotifier.PostUpdate.DeleteMe }
            .mapNotNull { (it as? PostUpdateNotifier.PostUpdate.RefreshMe)?.post }
        // flattenMerge collects both streams concurrently, so the remote stream keeps running
        // after the local one has stopped.
        return flowOf(dbUpdatesFlow, localUpdatesFlow).flattenMerge()
    }

    /**
     * A [FirebaseResolvable] that resolves the report a post was blocked for, as a [BlockingReport].
     */
    private class BlockingReportResolvable(
        private val db: FirestoreDatabase,
        private val id: ReportResolvable
    ) : FirebaseResolvable<Report> {
        /**
         * Uses the wrapped report's document, so this resolvable points to the same Firestore
         * entry.
         */
        override val dbDocument get() = id.dbDocument

        override suspend fun resolve(): Report? = id.resolve()?.asReport(db)

        /**
         * No URI is provided for blocking reports.
         */
        override suspend fun toUri(): Uri? = null

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<BlockingReportResolvable> = object : Parcelable.Creator<BlockingReportResolvable> {
                // Fields are read in the same order writeToParcel writes them: database first,
                // then the report resolvable.
                override fun createFromParcel(p: Parcel) = BlockingReportResolvable(
                    db = FirestoreDatabase.DatabaseParceler.create(p),
                    id = ReportResolvable.CREATOR.createFromParcel(p)
                )

                override fun newArray(size: Int) = arrayOfNulls<BlockingReportResolvable>(size)
            }
        }

        override fun describeContents(): Int { return 0 }

        override fun writeToParcel(p: Parcel, flags: Int) {
            // Writes the database before the report; createFromParcel depends on this order.
            FirestoreDatabase.DatabaseParceler.write(db, p, flags)
            id.writeToParcel(p, flags)
        }
    }

    /**
     * Resolves the creator by loading the user document for id and wrapping it as a database user
     * bound to db.
     */
    private class CreatorResolvable(
        override val id: String,
        private val db: FirestoreDatabase
    ) : ParcelableUserEntityResolvable<SocialUser> {
        override suspend fun resolve(): SocialUser? =
            UserResolvable(id).resolve()?.asDatabaseUser(db)

        override suspend fun toUri(): Uri? = null

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CreatorResolvable> = object : Parcelable.Creator<CreatorResolvable> {
                // Reads the id before the database, mirroring writeToParcel; a null string in the
                // parcel makes the !! throw.
                override fun createFromParcel(p: Parcel) = CreatorResolvable(
                    id = p.readString()!!,
                    db = FirestoreDatabase.DatabaseParceler.create(p)
                )

                override fun newArray(size: Int) = arrayOfNulls<CreatorResolvable>(size)
            }
        }

        override fun describeContents(): Int { return 0 }

        override fun writeToParcel(p: Parcel, flags: Int) {
            with(p) {
                // The id must be written before the database handle, because createFromParcel
                // reads in that order.
                writeString(id)
                FirestoreDatabase.DatabaseParceler.write(db, p, flags)
            }
        }
    }
}
