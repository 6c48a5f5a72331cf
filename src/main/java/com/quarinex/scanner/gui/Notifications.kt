package com.quarinex.scanner.gui

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/** Short notices to the user: a toast, or a dialog for errors the user has to act on. */
object Notifications {

    @JvmStatic
    fun showMessage(context: Context, message: String) =
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()

    @JvmStatic
    fun show(context: Context, @StringRes message: Int) = showMessage(context, context.getString(message))

    @JvmStatic
    fun showInfo(context: Context, @StringRes message: Int) = show(context, message)

    @JvmStatic
    fun showToast(context: Context, @StringRes message: Int) = show(context, message)

    @JvmStatic
    fun showError(context: Context, @StringRes message: Int) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
