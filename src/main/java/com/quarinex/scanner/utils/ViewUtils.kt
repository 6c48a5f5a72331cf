package com.quarinex.scanner.utils

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat

object ViewUtils {

    /** The colour the context's theme gives the attribute [attr]. */
    @JvmStatic
    @ColorInt
    fun getThemeColor(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    /**
     * Colours the status bar, with dark icons on a light colour and light icons on a dark one.
     */
    @JvmStatic
    fun setSystemBarColor(activity: Activity, @ColorInt color: Int) {
        activity.window.statusBarColor = color
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars = ColorUtils.calculateLuminance(color) > 0.5
    }

    /**
     * How many items of [itemSizePx] with [gapPx] between them fit side by side across the
     * screen; at least one.
     */
    @JvmStatic
    fun calculateSpanCount(context: Context, itemSizePx: Int, gapPx: Int): Int {
        val widthPx = context.resources.displayMetrics.widthPixels
        return maxOf(1, (widthPx + gapPx) / maxOf(1, itemSizePx + gapPx))
    }

    /**
     * The views under [root] tagged "skeleton_hidden" (string skeleton_hidden_tag): they are hidden
     * while a loading skeleton stands in for the content.
     */
    @JvmStatic
    fun findSkeletonViews(root: View): List<View> {
        val tag = root.context.getString(com.quarinex.scanner.R.string.skeleton_hidden_tag)
        if (root.tag == tag) return listOf(root)
        if (root !is ViewGroup) return emptyList()
        return (0 until root.childCount).flatMap { findSkeletonViews(root.getChildAt(it)) }
    }
}
