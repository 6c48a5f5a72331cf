/*
 * Checks the more-menu and the about screen. One test clicks every action row and records which
 * intent each item type starts. It then checks screens, share chooser, social app packages and the
 * other-app view intent, and opens Tips from its recorded intent. The other test reads the about
 * screen's version, premium status, licence list and privacy policy.
 */
package com.quarinex.scanner.activities

import android.content.Intent
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.MoreMenuItemAdapter.ActionItem
import com.quarinex.scanner.adapter.MoreMenuItemAdapter.MenuItemType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The more-menu opens each of its items; about shows version, licences and the privacy policy. */
@RunWith(RobolectricTestRunner::class)
class MoreTabsActivityTest {

    @Test
    fun eachItemOpensWhatItNames() {
        val activity = Robolectric.buildActivity(MoreTabsActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.moreMenuList)
        // Maps each item type to the intent its click started. A later item with the same type
        // would overwrite an earlier entry.
        val opened = mutableMapOf<MenuItemType, Intent?>()
        for (position in 0 until list.adapter.count) {
            // Rows that are not ActionItems, such as headers, are skipped.
            val item = list.adapter.getItem(position) as? ActionItem ?: continue
            // The row view is built fresh from the adapter and passed with the position, which
            // also serves as the id.
            list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
            // nextStartedActivity returns and removes the latest start, or null if the click
            // started nothing.
            opened[item.type] = shadowOf(activity).nextStartedActivity
        }

        assertEquals(TipsActivity::class.java.name, opened[MenuItemType.TIPS]!!.component!!.className)
        assertEquals(SettingsActivity::class.java.name, opened[MenuItemType.SETTINGS]!!.component!!.className)
        assertEquals(ContactFormActivity::class.java.name, opened[MenuItemType.CONTACT_US]!!.component!!.className)
        assertEquals(InfoActivity::class.java.name, opened[MenuItemType.ABOUT_THIS_APP]!!.component!!.className)
        assertEquals(Intent.ACTION_CHOOSER, opened[MenuItemType.SHARE_APP_DOWNLOAD_LINK]!!.action)
        // The social items target their apps by package name.
        assertEquals("com.instagram.android", opened[MenuItemType.INSTAGRAM]!!.`package`)
        assertEquals("com.facebook.katana", opened[MenuItemType.FACEBOOK]!!.`package`)
        val otherApps = opened[MenuItemType.OTHER_APP_FLAVOR]!!
        assertEquals(Intent.ACTION_VIEW, otherApps.action)

        // Tips is built from the intent the menu produced, so any extras it carries are used.
        val tips = Robolectric.buildActivity(TipsActivity::class.java, opened[MenuItemType.TIPS]).setup().get()
        assertEquals(tips.getString(R.string.tips_text), tips.findViewById<TextView>(R.id.tipsText).text.toString())
    }

    @Test
    fun aboutShowsVersionLicencesAndPrivacyPolicy() {
        val activity = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        // "1.0 (1)" is the version name with the version code, and a fresh run is not premium.
        assertEquals("1.0 (1)", activity.findViewById<TextView>(R.id.version).text.toString())
        assertEquals(activity.getString(R.string.info_premium_no), activity.findViewById<TextView>(R.id.login_status).text.toString())
        // A name and a link per library.
        assertEquals(38, activity.findViewById<ViewGroup>(R.id.license_container).childCount)
        val policy = activity.findViewById<TextView>(R.id.privacyPolicyPageMarkdown).text.toString()
        assertTrue(policy.startsWith("Privacy policy"))
    }
}
