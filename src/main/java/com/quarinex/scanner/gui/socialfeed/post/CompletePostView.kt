/*
 * Renders a CompletePost as a feed post with an image, caption, like icon and context menu button.
 * Construction inflates the layout, looks up the image, error text and skeleton views, then builds
 * a state helper whose callbacks create, refresh, bind and observe a PostCompleteState, and builds
 * the applier from that helper. The compact and context menu flags change nothing until
 * applyCompactMode or updateContextMenuVisibility is called.
 */
package com.quarinex.scanner.gui.socialfeed.post

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quarinex.scanner.R
import com.quarinex.scanner.persisting.database.Database
import com.quarinex.scanner.persisting.database.entities.CompletePost
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.utils.ValueOrError
import com.quarinex.scanner.utils.ViewUtils
import com.quarinex.scanner.utils.SkeletonViewActivator
import kotlinx.coroutines.flow.flowOf

/**
 * Post view specifically designed to render a [CompletePost] instance.
 */
class CompletePostView(context: Context) : BasePostView<CompletePost>(context), ImagePost {

    /**
     * Wraps the postSkeleton view plus the skeleton views ViewUtils finds in this hierarchy, so it
     * can be built only after inflation.
     */
    private val skeleton: SkeletonViewActivator

    override val imageView: ImageView
    override val errorTextView: TextView

    var compactMode = false

    var hideContextMenu = false

    init {
        // Must come first: the lookups below find views in the layout inflated here.
        inflateLayout()

        imageView = findViewById(R.id.postImg)

        errorTextView = findViewById(R.id.errorText)
        skeleton = SkeletonViewActivator(
            findViewById(R.id.postSkeleton),
            ViewUtils.findSkeletonViews(this),
        )
    }

    /**
     * This initializer runs after the init block above, because Kotlin runs property initializers
     * and init blocks in declaration order; moved above init, it would receive an unassigned
     * skeleton. The trailing predicate (skeleton shown) holds until a complete state is there.
     */
    private val stateHelper: StateViewHelper<CompletePost, PostCompleteState?> =
        StateViewHelperFactory.create(
            object :
                PostStateViewHelper<CompletePost, PostCompleteState?> {
                override suspend fun resolvePost(
                    post: CompletePost,
                    user: SocialUser,
                    database: Database,
                    context: Context
                ) = PostCompleteState.createStateFlow(post, user, database, context)

                override suspend fun refreshState(state: PostCompleteState, context: Context) =
                    state.refresh(context)

                override fun bindState(coroutineScopeHolder: ValueOrError<PostCompleteState>?, state: PostCompleteState?) {
                    // Binds in compact form to this view; the holder may be null and is passed on
                    // unchecked.
                    coroutineScopeHolder.bindCompactPost(this@CompletePostView, state)
                }

                override fun getErrors(state: PostCompleteState) = state.errors

                override suspend fun observeState(state: PostCompleteState?) {
                    state?.observeCompactPost(this@CompletePostView)
                }

                // A null state yields an empty flow, so a collector completes at once with nothing
                // to render.
                override suspend fun loadFlow(state: PostCompleteState?) =
                    state?.observe() ?: flowOf<PostCompleteState>()

                override fun isStateHidden(state: PostCompleteState?) =
                    super.isStateHidden(state)
            },
            skeleton,
        ) { it?.isComplete != true }

    /**
     * Declared after stateHelper, so the helper is already set when the applier is built from it.
     */
    override val applier: PostApplier<CompletePost> = PostApplierImpl(stateHelper, context)

    override fun inflateLayout() {
        super.inflateLayout()
        // Runs after super.inflateLayout so the postContentContainer from the base layout can be
        // found.
        inflate(context, R.layout.post_complete, findViewById(R.id.postContentContainer))
    }

    fun applyCompactMode() {
        if (compactMode) {
            // GONE rather than INVISIBLE, so the hidden image, caption and like icon take no space
            // and the post shrinks.
            findViewById<View>(R.id.postImgContainer).visibility = View.GONE
            findViewById<View>(R.id.caption).visibility = View.GONE
            findViewById<View>(R.id.likeIconContainer).visibility = View.GONE
        } else {
            findViewById<View>(R.id.postImgContainer).visibility = View.VISIBLE
            findViewById<View>(R.id.caption).visibility = View.VISIBLE
            findViewById<View>(R.id.likeIconContainer).visibility = View.VISIBLE
        }
    }

    fun updateContextMenuVisibility() {
        if (hideContextMenu) {
            findViewById<View>(R.id.contextMenuBtn).visibility = View.GONE
        } else {
            findViewById<View>(R.id.contextMenuBtn).visibility = View.VISIBLE
        }
    }

}
