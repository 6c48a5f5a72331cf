package com.quarinex.scanner.utils

import android.content.Context
import androidx.annotation.StringRes
import com.quarinex.scanner.MainApp

/**
 * String resources read where no context is at hand: a null context means the app context.
 * Format arguments fill the resource's placeholders in order.
 */
object StringResources {
    @JvmStatic
    @JvmOverloads
    fun getString(@StringRes id: Int, context: Context? = null, vararg args: Any?): String {
        val resources = (context ?: MainApp.getAppContext()).resources
        return if (args.isEmpty()) resources.getString(id) else resources.getString(id, *args)
    }

    @JvmStatic fun getFormattedString(@StringRes id: Int, vararg args: Any?): String = getString(id, null, *args)
    @JvmStatic fun resolveString(@StringRes id: Int): String = getString(id)
}

fun Int.asString(): String = StringResources.getString(this)
fun Int.getString(): String = StringResources.getString(this)
fun Int.toLocalizedString(context: Context? = null, vararg args: Any?): String = StringResources.getString(this, context, *args)
fun resourceString(@StringRes id: Int, context: Context? = null): String = StringResources.getString(id, context)
