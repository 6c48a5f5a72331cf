/*
 * Renders a comment row through a state helper. resolvePost maps the comment and its author to a
 * flow of CommentData, and bindState writes it into this view. The factory also gets the skeleton
 * and a check that is true while the state has no author holder. bind reaches the helper through
 * the applier built from it.
 */
package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.Comment
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.utils.SkeletonViewActivator
import com.quarinex.scanner.utils.ValueOrError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Post view that renders a [Comment]: its author, date and text.
 */
class CommentPostView(context: Context) : BasePostView<Comment>(context) {

    private val skeleton: SkeletonViewActivator

    init {
        inflateLayout()
        // The layout is inflated first because findViewById needs the skeleton view to exist.
        skeleton = SkeletonViewActivator(findViewById(R.id.postSkeleton), emptyList())
    }

    /**
     * Declared after the init block because its initializer reads skeleton, which that block
     * assigns.
     */
    private val stateHelper: StateViewHelper<Comment, CommentData?> =
        StateViewHelperFactory.create(
            object : PostStateViewHelper<Comment, CommentData?> {
                override suspend fun resolvePost(
                    post: Comment,
                    user: SocialUser,
                    database: Database,
                    context: Context
                ): Flow<CommentData> = PostAuthorHolder.flowFor(post, user, database, context).map { CommentData(post, it) }

                // Reloads only the author, and returns null when there is no author holder.
                override suspend fun refreshState(state: CommentData, context: Context) =
                    state.authorHolder?.reload(context)?.let { state.copy(authorHolder = it) }

                override fun bindState(value: ValueOrError<CommentData>?, previousState: CommentData?) {
                    value.bindPostText(this@CommentPostView, previousState)
                }

                // Errors come only from the author holder's entries, and the list is empty when
                // there is none.
                override fun getErrors(state: CommentData) = state.authorHolder?.entries.orEmpty()

                override suspend fun observeState(state: CommentData?) {
                    state.observeComment(this@CommentPostView)
                }

                // An empty flow, so nothing is loaded here beyond resolvePost's states.
                override suspend fun loadFlow(state: CommentData?) = flowOf<CommentData>()
            },
            skeleton,
        ) { it?.authorHolder == null }

    override val applier: PostApplier<Comment> = PostApplierImpl(stateHelper, context)

    override fun inflateLayout() {
        super.inflateLayout()
        inflate(context, R.layout.post_comment, postContainerBinding.postContentContainer)
    }
}
