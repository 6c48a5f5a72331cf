/*
 * Resolves a reported post, or a user wrapped as a placeholder post, from the launching intent,
 * then lists its reports in a RecyclerView with swipe-to-refresh. onCreate binds the views, starts
 * listening for refresh pulls, and picks one Resolvable from the extras. It then resolves that in
 * lifecycleScope under a timeout and, on success, builds the ReportedPostFeedVariety controller
 * and FeedAdapter. postController and adapter stay null until that succeeds, so a pull before then
 * only toggles the indicator.
 */
package com.quarinex.scanner.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.FeedAdapter
import com.quarinex.scanner.gui.RecyclerScrollListener
import com.quarinex.scanner.gui.socialfeed.post.DefaultPostActionListener
import com.quarinex.scanner.persisting.database.entities.Post
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.persisting.database.resolvable.then
import com.quarinex.scanner.utils.Either
import com.quarinex.scanner.utils.refreshes
import config.AppConstants
import bindings.CompactPostView
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Activity for admins that shows the details of a reported post or user on its own page.
 */
class ReportDetailActivity : BaseActivity(R.layout.activity_report_detail), DefaultPostActionListener {
    override fun getLayoutResId(): Int = R.layout.base_layout
    override fun getThemeRes(): Int? = R.style.Theme_SiwaluAppMaterial3_DarkBackground
    override fun showsUpButton(): Boolean = true
    override val baseActivity: BaseActivity
        get() = this


    /**
     * Assigned in onCreate before observePosts runs, because observePosts reads
     * binding.swipeRefresh straight away.
     */
    private lateinit var binding: CompactPostView
    private val database = MainApp.getInstance().database

    /**
     * Null until the post resolves; the refresh handler reaches it only through safe calls.
     */
    private var postController: ReportedPostFeedVariety? = null

    private var adapter: FeedAdapter? = null

    companion object {
        /**
         * onCreate checks the extras in a fixed order: post resolvable, post id, user id, user
         * resolvable; the first key present wins.
         */
        private val postResolvableExtraKey = "EXTRA_POST_RESOLVABLE"
        private val userResolvableExtraKey = "EXTRA_USER_RESOLVABLE"

        val postIdExtraKey = "EXTRA_POST_ID"
        val userIdExtraKey = "EXTRA_USER_ID"

        /**
         * Only the id travels in the intent; onCreate looks the post up again through the
         * database.
         */
        fun createIntentForPost(activity: Activity, post: Post): Intent {
            return Intent(activity, ReportDetailActivity::class.java).apply {
                putExtra(postIdExtraKey, post.id)
            }
        }

        fun createIntentForUser(activity: Activity, user: SocialUser): Intent {
            return Intent(activity, ReportDetailActivity::class.java).apply {
                putExtra(userIdExtraKey, user.id)
            }
        }

        fun startForPost(activity: FragmentActivity, post: Post) {
            activity.startActivity(createIntentForPost(activity, post))
        }

        fun startForUser(activity: FragmentActivity, user: SocialUser) {
            activity.startActivity(createIntentForUser(activity, user))
        }
    }

    // Resolvable implementation for social user. Allows us to use
    // a user as a post resolvable, so the report detail activity
    // can be started with a user id.
    class UserResolvable(private val resolvable: Resolvable<SocialUser>) : Resolvable<Post> {
        /**
         * Wraps the user in a PlaceholderPost so the same report feed can be built for a user; a
         * null user gives null, which onCreate reports as unavailable.
         */
        override suspend fun resolve(): Post? {
            val user = resolvable.resolve()
            return user?.let { PlaceholderPost(user) }
        }

        /**
         * Always returns Right with the resolved value, since this resolvable has no Uri form.
         */
        override suspend fun toUriOrResolve(): Either<Uri, Post?> {
            return Either.Right(resolve())
        }

        override suspend fun toUri(): Uri? {
            return null
        }

    }

    // Resolvable implementation for a user resolvable passed as a parcelable.
    // Works like the one above.
    class ParcelableUserResolvable(private val resolvable: Resolvable<SocialUser>) : Resolvable<Post> {
        /**
         * Same mapping as UserResolvable, but the user comes from a ParcelableResolvable taken
         * from the intent.
         */
        override suspend fun resolve(): Post? {
            val user = resolvable.resolve()
            return user?.let { PlaceholderPost(user) }
        }

        override suspend fun toUriOrResolve(): Either<Uri, Post?> {
            return Either.Right(resolve())
        }

        override suspend fun toUri(): Uri? {
            return null
        }

    }

    /**
     * Reloads the reports whenever the swipe refresh layout is pulled
     * and shows the refresh indicator right away.
     */
    private fun observePosts() {
        val swipeRefreshLayout = binding.swipeRefresh
        // Each pull emitted by refreshes() asks the controller for a reports paginator and hands
        // it to the adapter with clearExisting = false.
        swipeRefreshLayout.refreshes()
            .onEach { _ ->
                withRefreshing {
                    postController?.fetchReportsPaginator()?.let {
                        adapter?.loadPage(it, clearExisting = false)
                    }
                }
            }
            .launchIn(lifecycleScope)

        // Posted so the indicator is set once the layout is ready; it stays on until the resolve
        // coroutine in onCreate clears it.
        swipeRefreshLayout.post {
            swipeRefreshLayout.isRefreshing = true
        }
    }

    /**
     * Shows the refresh indicator while [block] runs and hides it afterwards.
     */
    private inline fun withRefreshing(block: () -> Unit) {
        setRefreshing(true)
        try {
            block()
        } finally {
            setRefreshing(false)
        }
    }

    /**
     * Sets the refreshing state of the swipe refresh layout.
     */
    private fun setRefreshing(refreshing: Boolean) {
        binding.swipeRefresh.isRefreshing = refreshing
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = "Reports (Admin)"

        binding = CompactPostView.bind(findViewById(R.id.root))

        observePosts()


        // Support either a post id, user id, or a resolvable
        val resolvable: Resolvable<*>? = if(intent.hasExtra(postResolvableExtraKey)) {
            intent.getParcelableExtra<Parcelable>(postResolvableExtraKey)!! as Resolvable<*>
        } else if (intent.hasExtra(postIdExtraKey)) {
            // then maps the resolved database entity to its post field.
            database.postByID(intent.getStringExtra(postIdExtraKey)!!).then { it.post }
        } else if (intent.hasExtra(userIdExtraKey)) {
            // A missing id string leaves user null, which makes the whole resolvable null.
            val user = intent.getStringExtra(userIdExtraKey)?.let(database::getUserByID)
            user?.let(::UserResolvable)
        } else if (intent.hasExtra(userResolvableExtraKey)) {
            @Suppress("UNCHECKED_CAST")
            val user = intent.getParcelableExtra<Parcelable>(userResolvableExtraKey)!! as ParcelableResolvable<SocialUser>
            ParcelableUserResolvable(user)
        } else {
            null
        }

        
        lifecycleScope.launch {
            // The result is null on timeout, on a null resolution, or when no extra matched and
            // resolvable is null; all three take the toast path.
            val post = withTimeoutOrNull(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                resolvable?.resolve() as Post?
            }
            if (post == null) {
                Toast.makeText(this@ReportDetailActivity, R.string.reported_post_unavailable, Toast.LENGTH_LONG).show()
                // Posted rather than set directly so it is queued after the earlier isRefreshing =
                // true post and the indicator ends up hidden.
                binding.swipeRefresh.post { setRefreshing(false) }
                return@launch
            }
            withRefreshing {
                val controller = ReportedPostFeedVariety(database, this@ReportDetailActivity, post)
                postController = controller
                // createAdapter returns a pair; only its first element is kept.
                adapter = FeedAdapter.createAdapter(this@ReportDetailActivity, controller).first
                with(binding.recycler) {
                    setHasFixedSize(true)
                    layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@ReportDetailActivity)
                    // The qualified this picks the activity's adapter field, not the
                    // RecyclerView's own adapter property that is in scope inside with.
                    adapter = this@ReportDetailActivity.adapter
                    addOnScrollListener(RecyclerScrollListener())
                }
            }
        }
    }


}
