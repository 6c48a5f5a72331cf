package com.quarinex.scanner.persisting.firestore.database

import android.graphics.Bitmap
import app.feedback.PostDraft
import app.resolvable.toParcelableResolvable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.GeoPoint
import com.quarinex.scanner.persisting.database.entities.CompletePost
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.firestore.dbobjects.AgeLabel
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPost
import com.quarinex.scanner.persisting.firestore.dbobjects.DBPostProperties
import com.quarinex.scanner.persisting.firestore.dbobjects.PostType
import com.quarinex.scanner.utils.LocaleUtils

/** The properties of a new top-level post of [ownerUserID]. */
private fun PostDraft.newTopLevelPostProps(
    ownerUserID: String,
    type: PostType,
    historyEntryID: String? = null,
    breeds: List<String>? = null,
    images: List<String>? = null
) = DBPostProperties(
    creatorID = ownerUserID,
    type = type.asString(),
    age = AgeLabel.Now.asString(),
    createdDateTime = Timestamp.now(),
    localization = LocaleUtils.getDeviceLanguage(),
    text = text,
    position = gps?.let { GeoPoint(it.first, it.second) },
    likeCount = 0,
    subcommentCount = 0,
    historyEntryID = historyEntryID,
    breeds = breeds,
    images = images
)

private val PostDraft.gps: Pair<Double, Double>?
    get() = when (this) {
        is PostDraft.NewCompletePost -> gps
        is PostDraft.NewHistoryEntryPost -> gps
    }

/** The id of the shared history entry: its timestamp. */
internal val PostDraft.NewHistoryEntryPost.historyEntryID: String
    get() = historyEntry.timestamp.toString()

/** The properties of the post, whose image is already uploaded as [images]. */
internal fun PostDraft.NewCompletePost.toDBPostPropsWithoutImageUpload(ownerUserID: String, images: List<String>) =
    newTopLevelPostProps(ownerUserID, PostType.CompletePost, breeds = imageBreedCombo.breeds.toList(), images = images)

/** The properties of the post, whose history entry is already public. */
internal fun PostDraft.NewHistoryEntryPost.toDBPostPropsWithoutMakingPublic(ownerUserID: String) =
    newTopLevelPostProps(ownerUserID, PostType.HistoryEntryPost, historyEntryID = historyEntryID)

/**
 * The post as it will be stored as [newPostID], to be shown before it is written. A complete post
 * shows a copy of the draft's image until its own image is uploaded.
 */
internal fun PostDraft.toTemporaryPost(newPostID: String, userID: String, env: FirestoreCaches): TemporaryPost? =
    when (this) {
        is PostDraft.NewCompletePost -> TemporaryPost(
            CompletePostFromDB(DBPost(newPostID, toDBPostPropsWithoutImageUpload(userID, emptyList())), env),
            image.copy(image.config ?: Bitmap.Config.ARGB_8888, false)
        )
        is PostDraft.NewHistoryEntryPost -> TemporaryPost(
            HistoryEntryPostFromDB(DBPost(newPostID, toDBPostPropsWithoutMakingPublic(userID)), env),
            null
        )
    }

/**
 * A new post shown before it is written to the database, with its [localImage] in place of the
 * image that is still being uploaded.
 */
internal class TemporaryPost(private val post: TopLevelPostFromDBImplementor, private val localImage: Bitmap?) {

    /** The post with the local image. */
    fun asCompletePost(): ConcretePost {
        val completePost = post as? CompletePostFromDB ?: return post.concretize()
        val image = localImage?.toParcelableResolvable() ?: return post.concretize()
        return ConcretePost.CompletePost(LocalImagePost(completePost, image))
    }

    /** The post as it is stored, without the local image. */
    fun withoutTemporaryOverwrites(): ConcretePost = post.concretize()

    fun freeResources() {
        localImage?.recycle()
    }

    private class LocalImagePost(
        private val post: CompletePost,
        override val image: ParcelableResolvable<Bitmap?>
    ) : CompletePost by post
}
