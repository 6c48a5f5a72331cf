/*
 * Static tips screen inside the toolbar layout, with its title and an up button.
 */
package com.quarinex.scanner.activities

import com.quarinex.scanner.R

/** Tips for good scans. */
class TipsActivity : BaseActivity(R.layout.activity_tips) {
    override fun getLayoutResId() = R.layout.activity_with_toolbar
    override val toolbarTitleResId: Int? = R.string.tips_title
    override fun showsUpButton() = true
}
