/*
 * Shows the more-menu rows from MoreMenuItemAdapter and acts on each clicked ActionItem by its
 * type. Depending on the type, a click opens another flavor's download page, starts the shop,
 * tips, settings, contact or info screen, shares the download link, or logs out. Logging out runs
 * as a coroutine on the activity's lifecycle scope and removes its own row once logout returns.
 */
package com.quarinex.scanner.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import app.user.AuthManager
import com.quarinex.scanner.R
import com.quarinex.scanner.adapter.MoreMenuItemAdapter
import com.quarinex.scanner.adapter.MoreMenuItemAdapter.ActionItem
import com.quarinex.scanner.adapter.MoreMenuItemAdapter.MenuItemType
import config.AppInfo
import config.BreedFlavor
import kotlinx.coroutines.launch

/**
 * The more-menu: the list of [MoreMenuItemAdapter], each item opening what it names.
 */
class MoreTabsActivity : BaseActivity(R.layout.activity_more_tabs) {

    private lateinit var adapter: MoreMenuItemAdapter

    override fun getLayoutResId() = R.layout.activity_with_toolbar
    override val toolbarTitleResId: Int? = R.string.more_menu_title
    override fun showsUpButton() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = MoreMenuItemAdapter(this)
        val list = findViewById<ListView>(R.id.moreMenuList)
        list.adapter = adapter
        // Rows whose item is not an ActionItem do nothing when clicked.
        list.setOnItemClickListener { _, _, position, _ ->
            (adapter.getItem(position) as? ActionItem)?.let { onItemClicked(it) }
        }
    }

    private fun onItemClicked(item: ActionItem) {
        when (item.type) {
            // An item without an app does nothing. Otherwise the app's "/prefix-" path part
            // replaces this app's; for example, with prefix "cat" and idShort "dog",
            // ".../cat-scanner" becomes ".../dog-scanner". If the prefix part is absent, the link
            // stays unchanged.
            MenuItemType.OTHER_APP_FLAVOR -> item.app?.let { openUrl(downloadLink(it)) }
            MenuItemType.BUY_PREMIUM -> ShoppingActivity.start(this)
            MenuItemType.SHARE_APP_DOWNLOAD_LINK -> shareApp(null)
            MenuItemType.INSTAGRAM -> shareApp("com.instagram.android")
            MenuItemType.FACEBOOK -> shareApp("com.facebook.katana")
            MenuItemType.TIPS -> startActivity(Intent(this, TipsActivity::class.java))
            MenuItemType.SETTINGS -> startActivity(Intent(this, SettingsActivity::class.java))
            MenuItemType.CONTACT_US -> startActivity(Intent(this, ContactFormActivity::class.java))
            MenuItemType.ABOUT_THIS_APP -> startActivity(Intent(this, InfoActivity::class.java))
            // removeItem runs only after the suspending logout returns. If the activity is
            // destroyed first, the scope is cancelled and the row stays.
            MenuItemType.LOG_OUT -> lifecycleScope.launch {
                AuthManager.getInstance().logout(this@MoreTabsActivity)
                adapter.removeItem(item)
            }
        }
    }

    /** The download page of [flavor]'s app: this app's download link with the flavor's path part. */
    private fun downloadLink(flavor: BreedFlavor) =
        AppInfo.getDownloadLink().replace("/${AppInfo.getUrlPrefix()}-", "/${flavor.idShort}-")

    private fun openUrl(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /** Shares the app's download link, through the app [targetPackage] when it is installed. */
    private fun shareApp(targetPackage: String?) {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.more_menu_share_text, AppInfo.getDownloadLink()))
        // With a target package, the share goes straight to that app. Without one, the user picks
        // from a chooser.
        try {
            startActivity(if (targetPackage != null) share.setPackage(targetPackage) else Intent.createChooser(share, null))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent.createChooser(share.setPackage(null), null))
        }
    }
}
