/*
 * Builds and handles the per-post options popup in the social feed, offering delete, block-post,
 * report and block/unblock-user entries depending on the post's admin functions and the signed-in
 * user. buildOptionsMenu decides which entries to add, and its click listener routes the chosen
 * item id through onOptionSelected to one action function. The delete and block actions show the
 * activity's progress view, run the network call in the activity's lifecycleScope, turn timeout
 * and permission failures into error dialogs, and restore the content view in finally. Reporting
 * first suspends on showReportDialog to collect text before sending it.
 */
package com.quarinex.scanner.gui.socialfeed.post

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import com.quarinex.scanner.R
import config.AppConstants
import com.quarinex.scanner.activities.BaseActivity
import com.quarinex.scanner.activities.logTag
import com.quarinex.scanner.persisting.database.InvalidPermissionForUpdate
import com.quarinex.scanner.persisting.database.entities.AuthenticatedSocialUser
import com.quarinex.scanner.persisting.database.entities.ConcretePost
import com.quarinex.scanner.persisting.database.entities.UserEntityID
import com.quarinex.scanner.utils.Logger
import com.quarinex.scanner.utils.StringResources
import com.quarinex.scanner.utils.getThemeDimension
import com.quarinex.scanner.utils.showErrorDialog
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Item ids must stay distinct, because onOptionSelected maps the clicked item back to its action
 * by id alone.
 */
private const val REPORT_ITEM_ID = 2
private const val DELETE_ITEM_ID = 1
private const val BLOCK_POST_ITEM_ID = 3
private const val BLOCK_USER_ITEM_ID = 4

/**
 * Returns the configured menu without displaying it: neither this function nor buildOptionsMenu
 * calls show(), so the caller must.
 */
suspend fun showOptionsMenu(activity: BaseActivity, post: ConcretePost, anchorView: View, authUser: AuthenticatedSocialUser?, authUserHasBlocked: Boolean?): PopupMenu {
    return buildOptionsMenu(activity, post, anchorView, authUser, authUserHasBlocked)
}

private fun setUserBlocked(
        activity: BaseActivity,
        authUser: AuthenticatedSocialUser,
        otherUser: UserEntityID,
        block: Boolean)
{
    // The progress view is shown before the coroutine starts. The finally block calls showContent,
    // so the content view returns after success, after a caught timeout or permission error, and
    // when any other exception leaves the coroutine.
    val tag = activity.logTag
    activity.showProgress(false, true)
    activity.lifecycleScope.launch {
        try {
            if (block) {
                Logger.i(tag, "User tries to block user ${otherUser.id}")
                // withTimeout cancels the call after MAX_DOWNLOAD_TIME_IN_MS and throws
                // TimeoutCancellationException, which the first catch turns into the no-data error
                // dialog.
                withTimeout(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                    authUser.blockUser(otherUser)
                }
                Logger.i(tag, "User blocked ${otherUser.id}")
            } else {
                Logger.i(tag, "User tries to unblock user ${otherUser.id}")
                withTimeout(AppConstants.MAX_DOWNLOAD_TIME_IN_MS.toLong()) {
                    authUser.unblockUser(otherUser)
                }
                Logger.i(tag, "User unblocked ${otherUser.id}")
            }
        } catch (e: TimeoutCancellationException) {
            Logger.f(tag, "Timeout while blocking another user: $e")
            showErrorDialog(activity,
                    R.string.error,
                    R.string.string_res_network_general_no_data)
        } catch (e: InvalidPermissionForUpdate) {
            Logger.f(tag, "Invalid permission for blocking another user: $e")
            showErrorDialog(activity,
                    R.string.error,
                    R.string.string_res_network_general_permission_error_message)
        } finally {
            activity.showContent()
        }
    }
}

private fun setPostBlocked(
        activity: BaseActivity,
        post: ConcretePost)
{
    val tag = activity.logTag
    activity.showProgress(false, true)
    activity.lifecycleScope.launch {
        try {
            Logger.i(tag, "User tries to block ${post.id}")
            // Both safe calls make this a no-op if the post has no admin functions or no block
            // action by the time the item is clicked.
            post.post.adminFunctions()?.block?.invoke()
            Logger.i(tag, "User blocked ${post.id}")
        } catch (e: TimeoutCancellationException) {
            Logger.f(tag, "Timeout blocking post: $e")
            showErrorDialog(activity,
                    R.string.error,
                    R.string.string_res_network_general_no_data)
        } catch (e: InvalidPermissionForUpdate) {
            Logger.f(tag, "Invalid permission for blocking post: $e")
            showErrorDialog(activity,
                    R.string.error,
                    R.string.string_res_network_general_permission_error_message)
        } finally {
            activity.showContent()
        }
    }
}

private suspend fun buildOptionsMenu(
        activity: BaseActivity,
        post: ConcretePost,
        anchorView: View,
        authUser: AuthenticatedSocialUser?,
        authUserHasBlocked: Boolean?
): PopupMenu {
    Logger.i(activity.logTag, "User wanted that the option menu for ${post.id} is shown")
    // The wrapper applies the popup style only to this menu, not to the activity's own theme.
    val context = ContextThemeWrapper(activity, R.style.TransparentPopupMenu2)
    val optionsMenu = PopupMenu(context, anchorView)
    // A non-null result enables the delete and block-post entries. A null result limits the post
    // entries to report.
    val postAdminFunctions = post.post.adminFunctions()

    optionsMenu.menu.apply {
        if (postAdminFunctions != null) {
            Logger.i(activity.logTag, "User may remove ${post.id}")
            if (postAdminFunctions.delete != null) {
                // resolvesTo is compared with == true, so a null answer counts as not the creator
                // and produces the hard-coded admin label.
                if (authUser != null && post.post.creator.resolvesTo(authUser) == true) {
                    add(1, DELETE_ITEM_ID, 1, R.string.delete_post)
                } else {
                    add(1, DELETE_ITEM_ID, 1, "Delete post (Admin)")
                }
            }
            if (postAdminFunctions.block != null) {
                add(1, BLOCK_POST_ITEM_ID, 1, "Block post (Admin)")
            }
        } else {
            Logger.i(activity.logTag, "User must not remove ${post.id} - skip option entry")
            add(1, REPORT_ITEM_ID, 1, R.string.report)
        }
        // The user-block entry goes in group 2, apart from the post actions. It is left out when
        // the blocked state is unknown, when no one is signed in, or when the creator is the
        // signed-in user. A null result from resolvesTo still shows the entry, because null !=
        // true.
        if (authUserHasBlocked != null && authUser != null && post.post.creator.resolvesTo(authUser) != true) {
            // The label reflects the current state: if authUserHasBlocked is true, the entry reads
            // unblock.
            add(2, BLOCK_USER_ITEM_ID, 1,
                    if (authUserHasBlocked)
                        R.string.unblock_user_short
                    else
                        R.string.block_user_short
            )
        }
    }

    optionsMenu.setOnMenuItemClickListener { item ->
        onOptionSelected(activity, post, authUserHasBlocked, authUser, item)
    }

    return optionsMenu
}

private fun onOptionSelected(
        activity: BaseActivity,
        problemOnPost: ConcretePost,
        authUserHasBlocked: Boolean?,
        authUser: AuthenticatedSocialUser?,
        item: MenuItem)
        : Boolean
{
    // Returning true marks every click as consumed, including unknown ids, which fall through the
    // when and do nothing.
    when (item.itemId) {
        DELETE_ITEM_ID -> deletePost(activity, problemOnPost)
        REPORT_ITEM_ID -> reportPost(activity, problemOnPost)
        BLOCK_POST_ITEM_ID -> setPostBlocked(activity, problemOnPost)
        BLOCK_USER_ITEM_ID -> {
            if (authUserHasBlocked != null && authUser != null) {
                // The desired state is the negation of the current one. For example,
                // authUserHasBlocked = true gives block = false, so setUserBlocked calls
                // unblockUser.
                setUserBlocked(activity, authUser, problemOnPost.post.creator, !authUserHasBlocked)
            }
        }
    }
    return true
}

private fun deletePost(activity: BaseActivity, problemOnPost: ConcretePost) {
    activity.showProgress(false, true)
    activity.lifecycleScope.launch {
        try {
            Logger.i(activity.logTag, "User tries to delete ${problemOnPost.id}")
            // The admin functions are fetched again at click time rather than reused from menu
            // construction. If delete is missing by then, nothing is sent, yet the "deleted" line
            // is still logged.
            problemOnPost.post.adminFunctions()?.delete?.invoke()
            Logger.i(activity.logTag, "User deleted ${problemOnPost.id}")
        } catch (e: TimeoutCancellationException) {
            Logger.f(activity.logTag, "Timeout while deleting post: $e")
            showErrorDialog(activity,
                    R.string.error,
                    R.string.string_res_network_general_no_data)
        } catch (e: InvalidPermissionForUpdate) {
            Logger.f(activity.logTag, "Invalid permission for deletion: $e")
            showErrorDialog(activity,
                    R.string.error,
                    R.string.string_res_network_general_permission_error_message)
        } finally {
            activity.showContent()
        }
    }
}

private fun reportPost(activity: BaseActivity, problemOnPost: ConcretePost) {
    Logger.i(activity.logTag, "User clicked on report for ${problemOnPost.id}")
    // The hint is resolved before the coroutine starts and then passed into the dialog.
    val hintText =
        StringResources.getString(R.string.post_report_dialog_hint_text_general, activity)
    activity.lifecycleScope.launch {
        // A null result means the dialog was cancelled, either through the cancel button, a back
        // press, or a touch outside. The report is then dropped silently.
        val reportText = showReportDialog(activity, hintText)
            ?: return@launch
        val reportTextTrimmed = reportText.trim()
        // Whitespace-only input such as "   " trims to an empty string and is also skipped, so no
        // empty report is sent.
        if (reportTextTrimmed.isEmpty()) {
            Logger.i(activity.logTag, "Skip report because report text is empty for ${problemOnPost.id}")
            return@launch
        }
        Logger.i(activity.logTag, "User tries to report ${problemOnPost.id} with $reportTextTrimmed")
        // No progress view or error handling surrounds this call. If report throws, the thank-you
        // toast is not shown.
        problemOnPost.post.report(reportTextTrimmed)
        Logger.i(activity.logTag, "User reported ${problemOnPost.id} with $reportTextTrimmed")
        Toast.makeText(activity, R.string.post_report_dialog_thank_you_text, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Calling cancel() rather than dismiss() fires the builder's cancel listener, so the negative
 * button resumes showReportDialog with null.
 */
private object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }
}

/**
 * Suspends until the user either submits or cancels, resuming exactly once with the entered text
 * or with null. The text is returned untrimmed; callers such as reportPost trim it themselves.
 */
suspend fun showReportDialog(activity: BaseActivity, textViewHint: String): String? {
    return suspendCoroutine { continuation ->
        Logger.i(activity.logTag, "Showing report dialog to the user")
        val builder = AlertDialog.Builder(activity, R.style.GeneralAlertDialog)
        builder.setTitle(R.string.post_report_dialog_headline_text)
        builder.setCancelable(true)
        // These flags change the activity's window, not the dialog's. Touches outside that window
        // go to windows behind it, and the dim behind it is removed.
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        builder.setOnCancelListener{
            Logger.i(activity.logTag, "User canceled report dialog")
            continuation.resume(null)
        }
        val dialogLayout = TextInputLayout(activity)
        val marginTopPixel = dialogLayout.resources.getDimensionPixelOffset(R.dimen.general_double_default_margin)
        val marginSidePixel = activity.getThemeDimension(R.attr.dialogPreferredPadding)
        dialogLayout.setPadding(marginSidePixel, marginTopPixel, marginSidePixel, 0)
        // Making the layout focusable only in touch mode lets it take focus on touch instead of by
        // keyboard navigation.
        dialogLayout.isFocusable = false
        dialogLayout.isFocusableInTouchMode = true
        val input = EditText(activity)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        input.hint = textViewHint
        // maxLines limits the visible height to five lines, with scrolling beyond that. It does
        // not limit how much text can be entered.
        input.maxLines = 5
        builder.setPositiveButton(R.string.report) { dialog, which ->
            dialog.dismiss()
            continuation.resume(input.text.toString())
        }
        builder.setNegativeButton(R.string.cancel, CancelDialogListener)
        dialogLayout.addView(input)
        builder.setView(dialogLayout)
        builder.create().show()
    }
}
