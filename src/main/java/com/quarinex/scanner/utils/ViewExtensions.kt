package com.quarinex.scanner.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.annotation.AttrRes
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.quarinex.scanner.R

/**
 * Utility function that creates a confirmation dialog with a title, a message and a positive button.
 *
 * @receiver The context in which the dialog will be displayed
 * @param title The string resource ID for the dialog's title
 * @param message The string resource ID for the dialog's message content
 * @param onClick Lambda function triggered when the positive button is clicked
 * @return The created [AlertDialog]
 */
fun Context.createConfirmDialog(
    title: Int,
    message: Int,
    onClick: ((DialogInterface, Int) -> Unit)? = null,
): AlertDialog {
    val dialog = AlertDialog.Builder(this, R.style.AlertDialogCustom)
    dialog.setTitle(title)
    dialog.setMessage(message)
    // The dialog is dismissed before onClick runs, so the callback sees an already dismissed
    // dialog.
    dialog.setPositiveButton(R.string.dialog_ok) { dialogInterface, which ->
        dialogInterface.dismiss()
        onClick?.invoke(dialogInterface, which)
    }
    return dialog.create()
}

/**
 * Shows a confirmation dialog (see [createConfirmDialog]) telling of an error.
 */
fun showErrorDialog(context: Context, title: Int, message: Int) = context.createConfirmDialog(title, message).show()

/**
 * Creates a customizable card dialog.
 *
 * @receiver The view to be displayed on the card.
 * @param activity The activity that owns the [Dialog].
 * @param customDimenRadius The radius of the card corners in DP.
 * @param color The background color of the card.
 *
 * @return A [Dialog] instance.
 */
fun View.createCardDialog(
    activity: Activity,
    customDimenRadius: Int? = null,
    color: Int = Color.WHITE
): Dialog {
    // The cornerRadius is either set to a specific value (as parameter) or is is
    // retrieved from the default value, defined in resources.
    val cornerRadius = customDimenRadius?.let {
        // A given radius is in dp and is truncated to whole pixels, so 8 dp at density 2.625 gives
        // 21 px. The fallback resource is already in pixels.
        activity.dpToPx(
            it.toFloat()
        ).toFloat()
    } ?: resources.getDimension(R.dimen.cardViewCornerRadius)

    // Dialog creation
    val dialog = Dialog(activity)
    // This must precede setContentView, which is called last.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCancelable(true)

    val frameLayout = RelativeLayout(dialog.context).apply {
        // These minimums are in pixels, not dp.
        minimumWidth = 1000
        minimumHeight = 1000
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The receiver becomes a child here, so a view that already has a parent makes addView
        // throw.
        addView(this@createCardDialog)
        // Center the view
        gravity = Gravity.CENTER
    }
    dialog.window?.apply {
        // The window is transparent so only the card's rounded shape shows.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    val cardView = CardView(dialog.context).apply {
        addView(frameLayout)
        radius = cornerRadius
        setCardBackgroundColor(color)
    }

    dialog.setContentView(cardView)
    return dialog
}

/**
 * Checks if this touch event occurred within any of the provided views.
 *
 * @param view A list of views to check against.
 * @return True if the touch event was within any of the views, False otherwise.
 */
fun MotionEvent.isTouchInsideViews(view: List<View>): Boolean {
    // With an empty list no view can contain the touch.
    if (view != null && view.isEmpty()) return false
    view.forEach { child ->
        val getLocationOnScreen = IntArray(2).apply { child.getLocationOnScreen(this) }
        // This maps the screen point into the parent's coordinates. For example, rawX 300 with
        // screen x 250 and left 40 gives x 90, which is then checked against left..right.
        val x = rawX + child.left - getLocationOnScreen[0]
        val y = rawY + child.top - getLocationOnScreen[1]
        if (x >= child.left && x <= child.right && y >= child.top && y <= child.bottom) {
            return true
        }
    }
    return false
}

/**
 * Retrieves the display metrics of the screen in which the activity is running.
 *
 * @return A [DisplayMetrics] instance representing the display metrics of the screen.
 */
fun Activity.getDisplayMetrics(): DisplayMetrics = DisplayMetrics().apply {
    @Suppress("DEPRECATION")
    windowManager.defaultDisplay.getMetrics(this)
}

/**
 * Converts density-independent pixels (DP) to pixels (PX) based on the display density.
 *
 * @param dpSize The size in density-independent pixels (DP) to be converted.
 * @return The equivalent size in pixels (PX).
 */
fun Context.dpToPx(dpSize: Float): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dpSize,
    resources.displayMetrics
).toInt()

/**
 * Retrieves the dimension value for a specific attribute from the current theme.
 *
 * @receiver Context The context from which the theme is obtained.
 * @param attr The attribute resource ID representing the desired dimension.
 * @return The dimension value in pixels for the specified attribute.
 */
fun Context.getThemeDimension(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    // The result is 0 when the theme lacks the attribute.
    return if (theme.resolveAttribute(attr, typedValue, true)) {
        TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
    } else 0
}

/**
 * Hides the keyboard when touching outside of the specified views.
 *
 * @param event The [MotionEvent] representing the touch event.
 * @param view The views that should not trigger keyboard hiding when touched.
 */
fun Activity.hideKeyboardOnTouchOutside(event: MotionEvent, vararg view: View) {
    // Focus is cleared only when the keyboard reports open and the touch is outside every given
    // view. With no views passed, every touch counts as outside.
    if (!event.isTouchInsideViews(view.asList()) && isKeyboardOpen()) {
        hideKeyboard()
        currentFocus?.clearFocus()
    }
}

/**
 * Hides the keyboard if a view currently has the focus.
 */
fun Activity.hideKeyboard() {
    currentFocus?.let {
        // The !! assumes InputMethodManager is always available from this context.
        ContextCompat.getSystemService(this, InputMethodManager::class.java)!!
            .hideSoftInputFromWindow(it.windowToken, 0)
    }
}

/**
 * Checks if the soft keyboard is currently open.
 *
 * @return True if the keyboard is open, False otherwise.
 */
fun Activity.isKeyboardOpen() =
    (ContextCompat.getSystemService(
        this,
        InputMethodManager::class.java
    ))
        ?.isAcceptingText == true

/**
 * Hides the keyboard when the focus is lost.
 */
fun View.hideKeyboardOnFocusLoss(activity: Activity) {
    setOnFocusChangeListener { v, hasFocus ->
        if (!this.hasFocus()) {
            // hideKeyboard uses the activity's current focus, so if no view holds focus afterwards
            // nothing is hidden.
            activity.hideKeyboard()
        }
    }
}

fun RecyclerView.addDividerDecoration() {
    val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
    itemDecoration.setDrawable(
        ColorDrawable(
            ContextCompat.getColor(
                context,
                R.color.divider_placement_overview
            )
        )
    )
    addItemDecoration(itemDecoration)
}

fun ViewPager2.fitPagerToView(view: View) {
    // Posting waits until the target has been laid out and has a width.
    view.post {
        matchPagerHeight(view, this)
    }
}

private fun matchPagerHeight(target: View, viewPager: ViewPager2) {

    // The width is fixed to the target's width and the height is unconstrained, so measuredHeight
    // is the full content height.
    val wMeasureSpec =
        View.MeasureSpec.makeMeasureSpec(target.width, View.MeasureSpec.EXACTLY)
    val hMeasureSpec =
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    target.measure(wMeasureSpec, hMeasureSpec)

    // Reassigning the params triggers a relayout, so this is done only when the height changes.
    if (viewPager.layoutParams.height != target.measuredHeight) {
        viewPager.layoutParams = (viewPager.layoutParams)
            .also { lp -> lp.height = target.measuredHeight }
    }
}

/**
 * Saves the scroll position of the LinearLayoutManager
 */
fun LinearLayoutManager.saveScrollPosition(): Pair<Int, Int> {
    val firstVisiblePosition = findFirstVisibleItemPosition()
    val view = findViewByPosition(firstVisiblePosition)
    // The offset is the first visible item's top, or 0 if its view is not found. An empty list
    // yields position -1.
    val offset = view?.top ?: 0
    return Pair(firstVisiblePosition, offset)
}

/**
 * Restores the scroll position of the LinearLayoutManager
 */
fun LinearLayoutManager.restoreScrollPosition(
    savedPosition: Pair<Int, Int>
) {
    val (itemPosition, offset) = savedPosition
    val itemCount: Int = this.itemCount

    // This skips -1 and positions beyond the current item count, for example after the list
    // shrank.
    if (itemPosition != -1 && itemPosition < itemCount) {
        scrollToPositionWithOffset(itemPosition, offset)
    }
}
