/*
 * Binds social-feed post, comment and post-of-the-day state objects to their views, and wires
 * clicks on those views to listener callbacks. Each bind function takes a nullable ValueOrError,
 * where null means not loaded yet. It splits out sub-states such as the author, the image and the
 * breed, and hands each to a narrower binder. The observe functions start flows of view clicks
 * inside coroutineScope, so they suspend until those collectors end or the caller cancels them.
 * Bind and observe are separate steps: a view is filled once per state and its clicks are
 * collected under a job the caller owns.
 */
package com.quarinex.scanner.gui.socialfeed.post

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.image.ImageLoading
import com.bumptech.glide.Glide
import com.google.firebase.firestore.FirebaseFirestoreException
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.ai.siwalu.BreedResultCategory
import com.quarinex.scanner.ai.siwalu.ResultTextBuilder
import com.quarinex.scanner.gui.BreedBadgeIcon
import com.quarinex.scanner.gui.UserBadgeIcon
import com.quarinex.scanner.persisting.database.entities.Comment
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.entities.TopLevelPost
import com.quarinex.scanner.persisting.firestore.UnexpectedEmptyDocument
import com.quarinex.scanner.utils.HashUtils
import com.quarinex.scanner.utils.ImageDisplayState
import com.quarinex.scanner.utils.ImageResult
import com.quarinex.scanner.utils.LogTags
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.PostImageKeys
import com.quarinex.scanner.utils.ProfanityFilter
import com.quarinex.scanner.utils.StringResources
import com.quarinex.scanner.utils.TransformationUtils
import com.quarinex.scanner.utils.ValueOrError
import com.quarinex.scanner.utils.clicks
import com.quarinex.scanner.utils.formatDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Binds one comment row. The author part goes through bindUser with the previous author, so an
 * avatar is only reloaded when it changed. The comment text is censored only when the signed-in
 * user has the profanity filter turned on.
 */
internal fun ValueOrError<CommentData>?.bindPostText(
    view: PostContainerView,
    previousState: CommentData?
) {
    // Only the author part of the comment state is passed on; errors are kept as they are.
    val authorState: ValueOrError<PostAuthorHolder>? = when (this) {
        is ValueOrError.Value -> this.value.authorHolder?.let { ValueOrError.Value(it) }
        is ValueOrError.Error -> ValueOrError.Error(this.error)
        null -> null
    }
    authorState.bindUser(view, previousState?.authorHolder)

    // A missing state, an error or a missing comment all leave the text empty, which also skips
    // the filter check below.
    var commentText = this?.valueOrNull()?.comment?.text.orEmpty()

    // The user is looked up on each bind, so a change to the filter setting shows on the next bind
    // of this row.
    if (commentText.isNotEmpty() && MainApp.getInstance().database.currentLoggedinUser()?.isProfanityFilterEnabled == true) {
        if(ProfanityFilter.containsProfanity(commentText))
            commentText = ProfanityFilter.censor(commentText)
    }

    view.findViewById<TextView>(R.id.compact_comment).text  = commentText
}

/**
 * Binds a feed post. The top-level part (author, text, counters, like) is always bound. The image
 * and breed row are bound only when the view is not in compact mode.
 */
internal fun ValueOrError<PostCompleteState>?.bindCompactPost(
    postView: CompletePostView,
    previousState: PostCompleteState?
) {
    // A Value with no top-level state becomes null, so bindTopLevelPost shows it the same way as a
    // post that is not loaded yet.
    val topLevelPostState: ValueOrError<TopLevelPostState>? = when (this) {
        is ValueOrError.Value -> this.value.topLevelState?.let { ValueOrError.Value(it) }
        is ValueOrError.Error -> ValueOrError.Error(this.error)
        null -> null
    }
    topLevelPostState.bindTopLevelPost(postView)

    val postState = this?.valueOrNull()
    // Menu visibility and compact mode are applied before the compactMode check below, so that
    // check sees the mode set for this state.
    postView.updateContextMenuVisibility()
    postView.applyCompactMode()

    if (!postView.compactMode) {
        val resolvedImage: ValueOrError<ImageDisplayState<ImageResult>>? = when (this) {
            is ValueOrError.Value -> this.value.resolvedPostImage
            is ValueOrError.Error -> ValueOrError.Error(this.error)
            null -> null
        }
        // On the first bind (previousState null) the image is always set. After that it is set
        // only when the image state changed, which avoids clearing and reloading an image that is
        // already shown.
        if (previousState == null || previousState.resolvedPostImage != resolvedImage)
            postView.bindPostImage(resolvedImage)

        postView.findViewById<View>(R.id.divider_image_breed).visibility =
            if (postState?.post?.breeds?.isNotEmpty() == true) View.VISIBLE else View.GONE

        // With no state the label falls back to BreedState.Empty, which clears the text and the
        // icon.
        val breedState = postState?.breedState ?: BreedState.Empty
        breedState.bindBreedLabel(
            postView.findViewById(R.id.post_breed_people_name_label),
            postView.findViewById(R.id.breed_people_symbol),
            postView.findViewById(R.id.breed_result_info_button)
        )
    }
}

/**
 * Does the same as bindCompactPost for a history entry, except that the image key is built from
 * the history image together with the history entry, and the divider follows the breed state
 * instead of the post's breed list.
 */
internal fun ValueOrError<PostHistoryEntryState>?.bindFullPost(
    postView: HistoryEntryPostView,
    previousState: PostHistoryEntryState?
) {
    val topLevelPostState: ValueOrError<TopLevelPostState>? = when (this) {
        is ValueOrError.Value -> this.value.topLevelPostState?.let { ValueOrError.Value(it) }
        is ValueOrError.Error -> ValueOrError.Error(this.error)
        null -> null
    }
    topLevelPostState.bindTopLevelPost(postView)

    val postState = this?.valueOrNull()
    postView.updateContextMenuVisibility()
    postView.applyCompactMode()

    if (!postView.compactMode) {
        // PostImageKeys.of combines both fields into one value. A change in either one therefore
        // counts as a new image.
        val resolvedImage: ValueOrError<ImageDisplayState<ImageResult>>? = when (this) {
            is ValueOrError.Value ->
                PostImageKeys.of(this.value.resolvedHistoryImage, this.value.resolvedHistoryEntry)
            is ValueOrError.Error -> ValueOrError.Error(this.error)
            null -> null
        }
        // The previous key is built the same way, so both sides compare like for like.
        if (previousState == null
            || resolvedImage != PostImageKeys.of(previousState.resolvedHistoryImage, previousState.resolvedHistoryEntry)
        ) postView.bindPostImage(resolvedImage)

        postView.findViewById<View>(R.id.divider_image_breed).visibility =
            if (postState?.breedState?.hasBreed() == true) View.VISIBLE else View.GONE

        val breedState = postState?.breedState ?: BreedState.Empty
        breedState.bindBreedLabel(
            postView.findViewById(R.id.post_breed_people_name_label),
            postView.findViewById(R.id.breed_people_symbol),
            postView.findViewById(R.id.breed_result_info_button)
        )
    }
}

/**
 * Shows one of four cases: a loaded image, nothing, an error text, or a loading placeholder (null
 * state).
 */
internal fun ImagePost.bindPostImage(value: ValueOrError<ImageDisplayState<ImageResult>>?) {
    // Clears any Glide request already bound to this view first, so an older load cannot finish
    // later and overwrite the state set here.
    Glide.with(this.imageView).clear(this.imageView)
    when (value) {
        is ValueOrError.Value -> {
            when (val displayState = value.value) {
                is ImageDisplayState.Image -> {
                    val image = displayState.image
                    this.imageView.visibility = View.VISIBLE
                    TransformationUtils.forImage(Glide.with(this.imageView), image)
                        .placeholder(R.drawable.loading_animation)
                        .into(this.imageView)
                    this.errorTextView.visibility = View.GONE
                }

                // Nothing to show (a value that is no image counts as none).
                else -> {
                    this.imageView.visibility = View.GONE
                    this.errorTextView.visibility = View.GONE
                }
            }
        }

        is ValueOrError.Error -> {
            // The error is wrapped so the logged exception carries both a readable message and the
            // original cause.
            val exception = RuntimeException("Unable to load post image: ${value.error}", value.error)
            val logTag = LogTags.tagOf(this)
            Logger.logMessage(logTag, exception.message!!)
            Logger.logException(exception)
            this.errorTextView.visibility = View.VISIBLE
            // INVISIBLE instead of GONE keeps the image's space, so the error text does not make
            // the card collapse.
            this.imageView.visibility = View.INVISIBLE
            // Drops any drawable that is still set, so an earlier image does not stay behind the
            // error text.
            this.imageView.setImageURI(null)
        }

        null -> {
            this.imageView.visibility = View.VISIBLE
            this.errorTextView.visibility = View.GONE
            ImageLoading.showLoadingPlaceholder(this.imageView)
        }
    }
}

/**
 * Maps the post-of-the-day loading state to the skeleton's visibility. A null state and an error
 * both end up in the null branch, which hides the skeleton but keeps its space.
 */
internal fun ValueOrError<PostOfTheDayState>?.bindPostStatus(post: PostOfTheDayRowView) {
    val postOfTheDayState = this?.valueOrNull()
    when (postOfTheDayState?.loadingState) {
        null -> {
            post.findViewById<View>(R.id.post_of_the_day_image_skeleton).visibility = View.INVISIBLE
        }

        PostOfTheDayState.LoadingState.LOADING -> {
            post.findViewById<View>(R.id.post_of_the_day_image_skeleton).visibility = View.VISIBLE
        }

        PostOfTheDayState.LoadingState.POST_AVAILABLE -> {
            post.findViewById<View>(R.id.post_of_the_day_image_skeleton).visibility = View.VISIBLE
            // The image is set only in this state. An errored image passes null to setImage.
            post.setImage(postOfTheDayState?.postImage?.valueOrNull())
        }

        PostOfTheDayState.LoadingState.NO_POST_AVAILABLE -> {
            // GONE removes the slot from the layout completely when there is no post of the day.
            post.findViewById<View>(R.id.post_of_the_day_image_skeleton).visibility = View.GONE
        }
    }
}

/**
 * Fills the shared header of a post or comment: dimming for blocked authors, avatar, name, date,
 * rights badge and background. Every field is written on every call, including the empty cases, so
 * nothing from an earlier bind of the same view stays visible.
 */
internal fun ValueOrError<PostAuthorHolder>?.bindUser(
    view: PostContainerView,
    previousState: PostAuthorHolder?
) {
    val logTag = LogTags.tagOf(view)
    // A blocked flag that is missing or has an error counts as not blocked, so the card stays
    // fully opaque.
    val blocked = this?.valueOrNull()?.isBlocked?.valueOrNull() ?: false
    view.postContainerBinding.innerCardView.alpha = if (blocked) 0.3f else 1f

    if (this?.valueOrNull()?.avatar == null) {
        view.findViewById<UserBadgeIcon>(R.id.compact_comment_user_badge_icon).clear()
    } else {
        val avatarState: ValueOrError<ImageResult>? = when (this) {
            is ValueOrError.Value -> this.value.avatar
            is ValueOrError.Error -> ValueOrError.Error(this.error)
        }
        // The avatar is reloaded only on the first bind or when its state differs from the
        // previous one.
        if (previousState == null || previousState.avatar != avatarState) {
            when (avatarState) {
                is ValueOrError.Value -> {
                    when (val result = avatarState.value) {
                        is ImageResult.BitmapImage -> {
                            view.findViewById<UserBadgeIcon>(R.id.compact_comment_user_badge_icon)
                                .setBitmap(result.img)
                        }

                        is ImageResult.UriImage -> {
                            view.findViewById<UserBadgeIcon>(R.id.compact_comment_user_badge_icon)
                                .setUri(result.uri)
                        }
                    }
                }

                is ValueOrError.Error -> {
                    Logger.logMessage(
                        logTag,
                        "Cannot load user image: ${avatarState.error}"
                    )
                    view.findViewById<UserBadgeIcon>(R.id.compact_comment_user_badge_icon).clear()
                }

                // Nothing happens here, so the badge keeps whatever it showed before.
                null -> Unit
            }
        }
    }

    val displayName: ValueOrError<SocialUser>? = when (this) {
        is ValueOrError.Value -> this.value.displayName
        is ValueOrError.Error -> ValueOrError.Error(this.error)
        null -> null
    }
    // The typeface goes back to normal first, because the missing-user branch sets italic and a
    // later bind must undo it.
    view.findViewById<TextView>(R.id.post_header_username).setTypeface(null, Typeface.NORMAL)
    if (displayName == null) {
        view.findViewById<TextView>(R.id.post_header_username).text = ""
    } else {
        when (displayName) {
            is ValueOrError.Value -> {
                view.findViewById<TextView>(R.id.post_header_username).text =
                    displayName.value.displayName
            }

            is ValueOrError.Error -> {
                val exception = displayName.exceptionOrNull()
                Logger.logMessage(logTag, "Cannot load user: $exception")
                // Only a missing user document gets the italic placeholder text. Any other error
                // leaves the name empty.
                if (exception is UnexpectedEmptyDocument || exception is DocumentNotFoundException) {
                    view.findViewById<TextView>(R.id.post_header_username).text =
                        StringResources.getFormattedString(R.string.post_header_user_missing)
                    view.findViewById<TextView>(R.id.post_header_username)
                        .setTypeface(null, Typeface.ITALIC)
                } else {
                    view.findViewById<TextView>(R.id.post_header_username).text = ""
                }
            }
        }
    }

    val creationDate = this?.valueOrNull()?.post?.creationDate
    view.findViewById<TextView>(R.id.compact_comment_date_label).text =
        creationDate?.formatDate() ?: ""

    // The badge is shown only when the rights value is present. It is formatted as a count, the
    // same way as the like and comment counters.
    val userRights = this?.valueOrNull()?.userRights?.getOrNull()
    if (userRights != null) {
        view.findViewById<View>(R.id.user_badge_view).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.user_badge_text).text =
            HashUtils.formatCount(userRights)
    } else {
        view.findViewById<View>(R.id.user_badge_view).visibility = View.GONE
    }

    // Any non-null blocked value on the post, whatever it is, turns the background red.
    view.setBackgroundColor(
        if (this?.valueOrNull()?.post?.blocked != null) {
            view.context.getColor(R.color.red_misc_background)
        } else {
            Color.TRANSPARENT
        }
    )
}

/**
 * Sets the breed text, icon and info button together from one breed state.
 */
internal fun BreedState.bindBreedLabel(
    label: TextView,
    breedIcon: BreedBadgeIcon,
    breedButtonIcon: ImageView
) {
    // A recognition without a result is shown like a post without a breed.
    val revertedBreedState =
        if (this is BreedState.Recognized && this.result.recognitions.isEmpty()) {
            BreedState.Empty
        } else {
            this
        }

    // Only a recognition result shows the info button. The other three cases hide it.
    when (revertedBreedState) {
        is BreedState.Empty -> {
            label.text = ""
            breedIcon.clear()
            breedButtonIcon.visibility = View.GONE
        }

        is BreedState.Known -> {
            label.text = revertedBreedState.breed.displayName
            breedIcon.setBreed(revertedBreedState.breed)
            breedButtonIcon.visibility = View.GONE
        }

        is BreedState.Unknown -> {
            label.text = StringResources.getString(R.string.unknown_breed_on_posts, label.context)
            breedIcon.clear()
            breedButtonIcon.visibility = View.GONE
        }

        is BreedState.Recognized -> {
            val recognisedBreed = revertedBreedState.result.recognitions
            label.text = ResultTextBuilder.getResultTitle(recognisedBreed)
            // A mixed breed with no major part has no single breed to show, so the icon is cleared
            // even though a title is set.
            if (recognisedBreed.resultType() == BreedResultCategory.CW_MIXED_BREED_WITHOUT_MAJOR) {
                breedIcon.clear()
            } else {
                // Otherwise the icon shows the best guess among the recognitions.
                breedIcon.setBreed(recognisedBreed.bestGuess().breed())
            }
            breedButtonIcon.visibility = View.VISIBLE
        }
    }
}

/**
 * Binds the author header, body text, counters and like icon of a top-level post. previousState
 * defaults to null, so callers that leave it out always get the avatar reloaded.
 */
internal fun ValueOrError<TopLevelPostState>?.bindTopLevelPost(
    view: PostContainerView,
    previousState: TopLevelPostState? = null
) {
    val authorState: ValueOrError<PostAuthorHolder>? = when (this) {
        is ValueOrError.Value -> this.value.authorHolder?.let { ValueOrError.Value(it) }
        is ValueOrError.Error -> ValueOrError.Error(this.error)
        null -> null
    }
    authorState.bindUser(view, previousState?.authorHolder)

    // With no state the counts below show 0, the text is hidden and the heart is empty.
    val post = this?.valueOrNull()?.post
    val textView = view.findViewById<TextView>(R.id.post_body_text)
    var postText = post?.text.orEmpty()

    if (postText.isNotEmpty() && MainApp.getInstance().database.currentLoggedinUser()?.isProfanityFilterEnabled == true) {
        if(ProfanityFilter.containsProfanity(postText))
            postText = ProfanityFilter.censor(postText)
    }

    textView.text = postText
    // The visibility check runs on the censored text. A post with no text then takes no space.
    textView.visibility = if (postText.isEmpty()) View.GONE else View.VISIBLE

    view.findViewById<TextView>(R.id.likes_count).text =
        HashUtils.formatCount(post?.likeCount ?: 0)
    view.findViewById<TextView>(R.id.comment_count).text =
        HashUtils.formatCount(post?.subcommentCount ?: 0)

    // A like state that is missing or has an error shows the empty heart.
    val liked = this?.valueOrNull()?.liked?.valueOrNull() ?: false
    view.findViewById<AppCompatImageView>(R.id.like_button).setImageResource(
        if (liked) R.drawable.ic_filled_heart else R.drawable.ic_empty_heart
    )
}

/**
 * Tells whether an error is worth retrying. Only a Firestore UNAVAILABLE code and a coroutine
 * timeout count as transient. Other Firestore codes, other exceptions and a state with no
 * exception return false.
 */
fun ValueOrError<*>.isTransientError(): Boolean {
    return when (val exception = exceptionOrNull()) {
        is FirebaseFirestoreException -> {
            exception.code == FirebaseFirestoreException.Code.UNAVAILABLE
        }

        is TimeoutCancellationException -> true
        else -> false
    }
}

/**
 * Starts collecting the button's clicks in a new scope. Each click passes along the receiver state
 * as it was when this was called. The function suspends until that collection ends.
 */
internal suspend fun BreedState.observeBreedClicks(
    button: View,
    onBreedClicked: ((BreedState) -> Unit)?
): Job = coroutineScope {
    button.clicks()
        .onEach { onBreedClicked?.invoke(this@observeBreedClicks) }
        .launchIn(this)
}

internal suspend fun BreedState?.observeBreedButton(view: PostContainerView): Job? {
    // With no breed state, no click handling is started and null is returned.
    val breedState = this ?: return null

    val button = view.findViewById<View>(R.id.post_breed_result)
    val listener = view.postActionListener
    // The listener is read once, here. A listener set on the view later is not seen by this
    // subscription.
    val onBreedClicked: ((BreedState) -> Unit)? =
        if (listener == null) null else ({ clickedState -> listener.onBreedClicked(clickedState) })
    return breedState.observeBreedClicks(button, onBreedClicked)
}

/**
 * Adapts the view's action listener to the callback types that observeCommentAuthor takes. The
 * comment's author and blocked flag go to the menu callback, and each comment is passed on in its
 * concrete form.
 */
internal suspend fun CommentData?.observeComment(view: PostContainerView) {
    val menuListener = view.postActionListener
    // If the view has no listener, the callback is null and a click on the menu does nothing.
    val onMenuClicked: (suspend (Comment, View) -> Unit)? =
        if (menuListener == null) null else ({ comment, anchor ->
            menuListener.onPostMenuClicked(
                comment.concretize(),
                anchor,
                this@observeComment?.authorHolder?.author?.owning(),
                this@observeComment?.authorHolder?.isBlocked?.valueOrNull()
            )
        })

    val clickListener = view.postActionListener
    val onCommentClicked: ((Comment) -> Unit)? =
        if (clickListener == null) null else ({ comment ->
            clickListener.onPostClicked(comment.concretize())
        })

    val actionListener = view.postActionListener
    val onCommentAction: ((Comment, List<PostAction>) -> Unit)? =
        if (actionListener == null) null else ({ comment, actions ->
            actionListener.onPostAction(comment.concretize(), actions)
        })

    this.observeCommentAuthor(view, onMenuClicked, onCommentClicked, onCommentAction)
}

/**
 * Delegates to observeUser, with T fixed to Comment. A comment with no author holder ends up with
 * no click handling at all.
 */
internal suspend fun CommentData?.observeCommentAuthor(
    view: PostContainerView,
    onMenuClicked: (suspend (Comment, View) -> Unit)?,
    onUserClicked: ((Comment) -> Unit)?,
    onPostAction: ((Comment, List<PostAction>) -> Unit)?
) {
    this?.authorHolder.observeUser(view, onMenuClicked, onUserClicked, onPostAction)
}

/**
 * Observes the top-level part and the breed button at the same time. It returns only after both
 * have finished, so cancelling the caller stops both.
 */
internal suspend fun PostCompleteState?.observeCompactPost(view: PostContainerView) {
    coroutineScope {
        val topLevelJob = launch { this@observeCompactPost?.topLevelState.observeTopLevelPost(view) }
        val breedJob = launch { this@observeCompactPost?.breedState.observeBreedButton(view) }
        topLevelJob.join()
        breedJob.join()
    }
}

/**
 * Does the same as observeCompactPost, using the state fields of a history entry.
 */
internal suspend fun PostHistoryEntryState?.observeFullPost(view: PostContainerView) {
    coroutineScope {
        val topLevelJob = launch { this@observeFullPost?.topLevelPostState.observeTopLevelPost(view) }
        val breedJob = launch { this@observeFullPost?.breedState.observeBreedButton(view) }
        topLevelJob.join()
        breedJob.join()
    }
}

/**
 * Forwards clicks on the image skeleton as a post click. With no post the scope has no children
 * and returns straight away.
 */
internal suspend fun PostOfTheDayState?.observePostStatus(rowView: PostOfTheDayRowView) {
    coroutineScope {
        val post = this@observePostStatus?.post
        if (post != null) {
            rowView.findViewById<View>(R.id.post_of_the_day_image_skeleton)
                .clicks()
                .onEach { rowView.onPostClicked(post) }
                .launchIn(this)
        }
    }
}

// The callbacks take the post of the holder; its concrete type is chosen by the caller.
@Suppress("UNCHECKED_CAST")
internal suspend fun <T : Post> PostAuthorHolder?.observeUser(
    view: PostContainerView,
    onMenuClicked: (suspend (T, View) -> Unit)?,
    onUserClicked: ((T) -> Unit)?,
    onPostAction: ((T, List<PostAction>) -> Unit)?
) {
    // All collectors here are children of this scope, so the function suspends until they are
    // cancelled.
    coroutineScope {
        val post = this@observeUser?.post
        if (post != null) {
            view.findViewById<View>(R.id.post_menu_button)
                .clicks()
                .onEach { onMenuClicked?.invoke(post as T, view) }
                .launchIn(this)

            // A click on the rights badge sends a post action with an empty action list.
            view.findViewById<View>(R.id.user_badge_text)
                .clicks()
                .onEach { onPostAction?.invoke(post as T, emptyList()) }
                .launchIn(this)

            val usernameState = this@observeUser?.displayName
            // The avatar and name forward clicks only once a name state exists and has finished
            // loading, so a tap during loading does nothing.
            if (usernameState != null && !usernameState.isLoading) {
                view.findViewById<View>(R.id.compact_comment_user_badge_icon)
                    .clicks()
                    .onEach { onUserClicked?.invoke(post as T) }
                    .launchIn(this)
                view.findViewById<View>(R.id.post_header_username)
                    .clicks()
                    .onEach { onUserClicked?.invoke(post as T) }
                    .launchIn(this)
            }
        }
    }
}

/**
 * Connects the counter clicks to the view's action listener. It returns null when there is no
 * state, and otherwise suspends until the click collectors stop.
 */
internal suspend fun TopLevelPostState?.observeTopLevelPost(view: PostContainerView): Job? = coroutineScope {
    // Unlike observeBreedButton, the listener is read at each click. A listener replaced after
    // subscribing is therefore used, and a missing one makes the click do nothing.
    val invokeWithListener: ((PostActionListener) -> Unit) -> Unit = { action ->
        view.postActionListener?.let { action(it) }
    }
    val invokeWithListenerSuspending: suspend (suspend (PostActionListener) -> Unit) -> Unit = { action ->
        view.postActionListener?.let { action(it) }
    }
    // The two helpers above are defined before this early return, but they are only used after it.
    val postState = this@observeTopLevelPost ?: return@coroutineScope null

    // The like callback starts its own coroutine in this scope, so a slow like request does not
    // block the collection of further like clicks.
    postState.observeTopLevelCounters(
        view,
        { topLevelPost, liked ->
            invokeWithListener { listener ->
                launch { listener.onPostLiked(topLevelPost, liked) }
            }
        },
        { topLevelPost -> invokeWithListener { listener -> listener.onCommentsClicked(topLevelPost) } },
        { topLevelPost, anchor ->
            invokeWithListenerSuspending { listener ->
                listener.onPostMenuClicked(
                    topLevelPost.concretize(),
                    anchor,
                    postState.authorHolder?.author?.owning(),
                    postState.authorHolder?.isBlocked?.valueOrNull()
                )
            }
        },
        { topLevelPost -> invokeWithListener { listener -> listener.onPostClicked(topLevelPost.concretize()) } },
        { topLevelPost -> invokeWithListener { listener -> listener.onPostOpened(topLevelPost.concretize()) } },
        { topLevelPost, postActions ->
            invokeWithListener { listener ->
                listener.onPostAction(topLevelPost.concretize(), postActions)
            }
        }
    )
}

/**
 * Collects clicks on the like area, the comments button and the open button for one post. The
 * author header is observed in a child coroutine, so it runs alongside these collectors.
 */
internal suspend fun TopLevelPostState.observeTopLevelCounters(
    view: PostContainerView,
    onPostLiked: (TopLevelPost, Boolean) -> Unit,
    onCommentsClicked: (TopLevelPost) -> Unit,
    onMenuClicked: suspend (TopLevelPost, View) -> Unit,
    onPostClicked: (TopLevelPost) -> Unit,
    onPostOpened: (TopLevelPost) -> Unit,
    onPostAction: (TopLevelPost, List<PostAction>) -> Unit
): Job = coroutineScope {
    val logTag = LogTags.tagOf(this@observeTopLevelCounters)

    view.findViewById<View>(R.id.like_area)
        .clicks()
        .onEach {
            Logger.logMessage(logTag, "Like clicked")
            // The like state is taken from this state object, which does not change after the
            // call. For example, if liked is true, every click sends false until the view is
            // observed again with a new state.
            val liked = this@observeTopLevelCounters.liked?.valueOrNull() ?: false
            onPostLiked(this@observeTopLevelCounters.post, !liked)
        }
        .launchIn(this)

    // The post is captured once, so every callback below gets the post from the state this was
    // called with.
    val post = this@observeTopLevelCounters.post

    view.findViewById<View>(R.id.comment_button)
        .clicks()
        .onEach { onCommentsClicked(post) }
        .launchIn(this)

    view.findViewById<View>(R.id.post_open_button)
        .clicks()
        .onEach { onPostOpened(post) }
        .launchIn(this)

    // It is launched separately because observeUser suspends for as long as its own collectors
    // run.
    launch {
        this@observeTopLevelCounters.authorHolder.observeUser(view, onMenuClicked, onPostClicked, onPostAction)
    }
}
