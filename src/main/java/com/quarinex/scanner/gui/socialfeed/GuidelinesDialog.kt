package com.quarinex.scanner.gui.socialfeed

import android.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.quarinex.scanner.MainApp
import com.quarinex.scanner.R
import com.quarinex.scanner.activities.BaseActivity
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Asks the signed-in user to accept the community guidelines, which posts and comments need. Accept
 * saves the date of acceptance to the user's profile and then runs [send]; Cancel leaves the draft
 * as it is.
 */
fun BaseActivity.askToAcceptGuidelines(send: () -> Unit) {
    AlertDialog.Builder(this, R.style.GeneralAlertDialog)
        .setTitle(R.string.guidelines_title)
        .setMessage(R.string.guidelines_message)
        .setPositiveButton(R.string.guidelines_accept) { _, _ ->
            lifecycleScope.launch {
                val user = MainApp.getInstance().database.currentLoggedinUser() ?: return@launch
                user.setLastUpdateDate(Date())
                user.saveProfile()
                send()
            }
        }
        .setNegativeButton(R.string.cancel, null)
        .show()
}
