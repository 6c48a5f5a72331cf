/*
 * Shows one social user's posts in a FeedFragment, with a bold title, an ad banner and a follow or
 * unfollow button. Launcher.startUserPostsActivity puts the user and an optional item to show into
 * the intent. onCreate reads both back inside a lifecycle coroutine, resolves the user, builds
 * UserPostsFeedArguments and adds the fragment only on first creation. The fragment later calls
 * getFeedVariety, which uses this activity as post action listener and takes its view holder
 * factory. socialUser is a lateinit assigned only after resolution, so code that may run earlier
 * must check isInitialized.
 */
package com.quarinex.scanner.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import androidx.lifecycle.coroutineScope
import ads.AdBanner
import app.user.AuthUser
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.FeedViewHolderFactory
import com.quarinex.scanner.adapter.SocialFeedViewHolderFactory
import com.quarinex.scanner.fragments.FeedFragment
import com.quarinex.scanner.gui.socialfeed.FeedVariety
import com.quarinex.scanner.gui.socialfeed.SocialUserPostsFeedVariety
import com.quarinex.scanner.gui.socialfeed.post.DefaultTopLevelPostActionListener
import com.quarinex.scanner.gui.socialfeed.post.NoOpPostActionListener
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.entities.SocialUser
import com.quarinex.scanner.persisting.database.resolvable.ParcelableResolvable
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import com.quarinex.scanner.utils.logError
import com.quarinex.scanner.utils.logTag
import kotlinx.coroutines.launch

class UserPostsActivity : BaseActivityWithAds(R.layout.activity_user_posts),
    DefaultTopLevelPostActionListener {
    /**
     * Falls back to the base title until socialUser is assigned.
     */
    override fun getTitleSpannable(): SpannableString? {
        // onCreate assigns socialUser from a coroutine after a suspending resolve, so the title
        // can be requested before the user exists.
        if (::socialUser.isInitialized) {
            // feed_title is used as a format string with the display name as its only argument.
            val boldIntro = SpannableString(
                String.format(
                    getString(R.string.feed_title), socialUser.displayName
                )
            )
            boldIntro.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                boldIntro.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return boldIntro
        } else {
            return super.getTitleSpannable()
        }
    }

    private lateinit var socialUser: SocialUser

    override fun showsUpButton() = true

    override fun getThemeRes(): Int? = R.style.Theme_SiwaluAppMaterial3_DarkBackground

    override fun getLayoutResId() = R.layout.base_layout

    override fun createAdBanner() = AdBanner(this, "ca-app-pub-0000000000000000/0000000000")

    override val hostActivity: UserPostsActivity = this

    /**
     * The feed fragment arguments.
     *
     * @property socialUser A resolvable to the [SocialUser] whose posts are shown in the feed.
     * @property resolvable A resolvable to the item that should be shown, or null.
     */
    class UserPostsFeedArguments(
        private val socialUser: ParcelableResolvable<SocialUser>,
        private val resolvable: ParcelableResolvable<*>?
    ) : FeedFragment.FeedFragmentArguments {
        /**
         * When the hosting activity is not a UserPostsActivity, posts get NoOpPostActionListener
         * and the default SocialFeedViewHolderFactory.
         */
        override fun getFeedVariety(activity: FragmentActivity): FeedVariety {
            val listener: PostActionListener =
                activity as? UserPostsActivity ?: NoOpPostActionListener
            val factory =
                (activity as? UserPostsActivity)?.viewHolderFactory ?: SocialFeedViewHolderFactory
            return SocialUserPostsFeedVariety(MainApp.instance.db, listener, factory, socialUser)
        }

        override fun getItemToShow(): Resolvable<*>? = resolvable

        override fun describeContents() = 0

        /**
         * Writes socialUser first and then resolvable; createFromParcel reads them in the same
         * order, and the two must stay in step.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(socialUser, flags)
            dest.writeParcelable(resolvable, flags)
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
         * lookup requires.
         */
        companion object CREATOR : Parcelable.Creator<UserPostsFeedArguments> {
            override fun createFromParcel(parcel: Parcel): UserPostsFeedArguments {
                // The user is read with !!, so a parcel without a user throws
                // NullPointerException, whereas the item to show may come back null.
                val socialUser = parcel.readParcelable<ParcelableResolvable<SocialUser>>(UserPostsFeedArguments::class.java.classLoader)!!
                val resolvable =
                    parcel.readParcelable<ParcelableResolvable<*>>(UserPostsFeedArguments::class.java.classLoader)
                return UserPostsFeedArguments(
                    socialUser,
                    resolvable
                )
            }

            override fun newArray(size: Int): Array<UserPostsFeedArguments?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object Launcher {
        fun startUserPostsActivity(startingActivity: Activity, socialUser: SocialUser, postToView: ParcelableResolvable<*>?) {
            val intent = Intent(startingActivity, UserPostsActivity::class.java)
            // The user travels as its resolvable. The show-item extra is set only for a non-null
            // post, which onCreate detects with hasExtra.
            intent.putExtra("com.quarinex.catscanner.EXTRA_USER", socialUser.asResolvable())
            if (postToView != null) {
                intent.putExtra("com.quarinex.catscanner.EXTRA_USER_FEED_SHOW_ITEM", postToView)
            }
            startingActivity.startActivity(intent)
        }
    }

    val viewHolderFactory: FeedViewHolderFactory = SocialFeedViewHolderFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup runs in a coroutine tied to the lifecycle because resolving the user and querying
        // the database suspend.
        lifecycle.coroutineScope.launch {
            val postToView = if (intent.hasExtra("com.quarinex.catscanner.EXTRA_USER_FEED_SHOW_ITEM")) {
                intent.getParcelableExtra<ParcelableResolvable<*>>("com.quarinex.catscanner.EXTRA_USER_FEED_SHOW_ITEM")
            } else {
                null
            }
            // A missing user is logged and thrown from inside the coroutine, before the progress
            // indicator is shown.
            if (!intent.hasExtra("com.quarinex.catscanner.EXTRA_USER")) {
                val exception = IllegalStateException("Intent did not contain user.")
                logError(this.logTag, "Intent did not contain user.")
                throw exception
            }
            showProgress(true, false)
            @Suppress("UNCHECKED_CAST")
            val userResolavble = intent.getParcelableExtra<ParcelableResolvable<*>>("com.quarinex.catscanner.EXTRA_USER")!! as ParcelableResolvable<SocialUser>
            // socialUser is set before setupToolbar runs, so from then on getTitleSpannable takes
            // the bold branch.
            socialUser = userResolavble.resolve() as SocialUser

            setupToolbar()

            // fragment setup
            val arg = UserPostsFeedArguments(userResolavble, postToView)
            val userPostsFragment = FeedFragment.createInstance(arg)

            val manager = supportFragmentManager
            // On recreation the fragment manager restores the already-added fragment; adding it
            // again would add a second feed.
            if (savedInstanceState == null) {
                manager.commit {
                    add(R.id.fl_content, userPostsFragment)
                }
            }

            setupFollowButton()
            // Content is revealed only after the follow button is set up, which itself may wait on
            // database calls.
            showContent()
        }
    }

    /**
     * Lets the signed-in user follow or unfollow the user shown; hidden on the own page and without
     * a signed-in user.
     */
    private suspend fun setupFollowButton() {
        val currentUser = MainApp.instance.db.currentLoggedinUser() ?: return
        if (currentUser.id == socialUser.id) return
        val button = findViewById<Button>(R.id.follow_button)
        // following is read once and then captured by the click listener as local state; it is
        // never reloaded from the database afterwards.
        var following = currentUser.isFollowing(socialUser)
        button.setText(if (following) R.string.unfollow else R.string.follow)
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            lifecycle.coroutineScope.launch {
                // Disabling the button during the request keeps repeated taps from starting
                // overlapping follow or unfollow calls.
                button.isEnabled = false
                try {
                    if (following) currentUser.unfollowUser(socialUser) else currentUser.followUser(socialUser)
                    // following flips only after the call returns. If the call throws, state and
                    // label stay as they were, and finally still re-enables the button.
                    following = !following
                    // recordFollow runs only on a new follow, never on unfollow. It is skipped
                    // when AuthUser has no current user or no stats.
                    if (following) AuthUser.getCurrentUser()?.stats?.recordFollow(this@UserPostsActivity)
                    button.setText(if (following) R.string.unfollow else R.string.follow)
                } finally {
                    button.isEnabled = true
                }
            }
        }
    }
}
