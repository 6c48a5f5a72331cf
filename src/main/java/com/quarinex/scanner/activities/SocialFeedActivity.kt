/*
 * Builds one tab per feed variety class name loaded from the database, with the name kept as the
 * tab's tag. Selecting a tab replaces the content with a FeedFragment whose TabFeedArguments carry
 * only that name. When asked, the arguments build the FeedVariety from the name. The activity
 * itself acts as the feed's post action listener, and its menu opens ScanSelectionActivity to
 * start a new post.
 */
package com.quarinex.scanner.activities

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.google.android.material.tabs.TabLayout
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.SocialFeedViewHolderFactory
import com.quarinex.scanner.fragments.FeedFragment
import com.quarinex.scanner.gui.socialfeed.FeedVariety
import com.quarinex.scanner.gui.socialfeed.getFeedVarietyTabTitle
import com.quarinex.scanner.gui.socialfeed.loadAdminFeedVarieties
import com.quarinex.scanner.gui.socialfeed.post.DefaultTopLevelPostActionListener
import com.quarinex.scanner.gui.socialfeed.post.NoOpPostActionListener
import com.quarinex.scanner.gui.socialfeed.post.PostActionListener
import com.quarinex.scanner.persisting.database.resolvable.Resolvable
import kotlinx.coroutines.launch

/**
 * The social feed: one tab per feed variety (post of the day, trending, top posts by time frame,
 * recent, and the report feeds for admins), each shown by a [FeedFragment]. Its menu starts a new
 * post from a scan ([ScanSelectionActivity]).
 */
class SocialFeedActivity : BaseActivity(R.layout.activity_social_feed), DefaultTopLevelPostActionListener {

    /**
     * The activity that DefaultTopLevelPostActionListener's actions run in.
     */
    override val hostActivity: BaseActivity get() = this

    private lateinit var tabs: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.social_feed_title)
        tabs = findViewById(R.id.feed_tabs)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tags are always set to the variety's class name when tabs are added, so the cast
            // holds.
            override fun onTabSelected(tab: TabLayout.Tab) = showFeed(tab.tag as String)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Reselecting a tab keeps the current fragment; the feed is not reloaded.
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Tabs appear only after the varieties have loaded, so the content stays empty until then.
        lifecycleScope.launch {
            // The first tab is selected as it is added, which shows its feed.
            MainApp.getInstance().database.loadAdminFeedVarieties().forEach { className ->
                tabs.addTab(tabs.newTab().setText(getFeedVarietyTabTitle(className)).setTag(className))
            }
        }
    }

    private fun showFeed(feedVarietyClassName: String) {
        // replace keeps at most one feed fragment in the container; each selection creates a new
        // one.
        supportFragmentManager.commit {
            replace(R.id.feed_content, FeedFragment.createInstance(TabFeedArguments(feedVarietyClassName)))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_NEW_POST, Menu.NONE, R.string.create_post_title)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other items, such as the up button, are left to the base class.
        if (item.itemId != MENU_NEW_POST) return super.onOptionsItemSelected(item)
        startActivity(Intent(this, ScanSelectionActivity::class.java))
        return true
    }

    /** The feed of one tab, by the class name of its variety. */
    class TabFeedArguments(private val feedVarietyClassName: String) : FeedFragment.FeedFragmentArguments {
        /**
         * If the hosting activity is not a PostActionListener, post actions fall back to
         * NoOpPostActionListener and do nothing.
         */
        override fun getFeedVariety(activity: FragmentActivity): FeedVariety = createFeedVariety(
            feedVarietyClassName,
            MainApp.getInstance().database,
            activity as? PostActionListener ?: NoOpPostActionListener,
            SocialFeedViewHolderFactory,
            activity
        )

        /**
         * No particular post is opened on start.
         */
        override fun getItemToShow(): Resolvable<*>? = null

        override fun describeContents() = 0

        /**
         * Only the class name is parceled; the variety is rebuilt after restore.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(feedVarietyClassName)

        companion object CREATOR : Parcelable.Creator<TabFeedArguments> {
            // A parcel without the name throws at the !!.
            override fun createFromParcel(parcel: Parcel) = TabFeedArguments(parcel.readString()!!)
            override fun newArray(size: Int): Array<TabFeedArguments?> = arrayOfNulls(size)
        }
    }

    private companion object {
        /**
         * The same id is used when adding the item and when matching it on selection.
         */
        const val MENU_NEW_POST = 1
    }
}
