package view.tags

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.children

// Used to tag views in order to later easily make it possible to reset specific view groups/hierarchies.
private val tagKey = ViewTagKeys.tagKey
private val flagKey = ViewTagKeys.flagKey

/**
 * allViews includes this view itself, so its own tag state is reset too; clearChildren only
 * reaches direct children.
 */
fun View.clearDescendants() {
    allViews.forEach {
        getTagState(it).reset()
    }
}

fun ViewGroup.clearChildren() {
    children.forEach {
        getTagState(it).reset()
    }
}

/**
 * Creates and attaches a state on first access, so resetting an untagged view still works.
 */
private fun getTagState(view: View): ViewTagState =
    view.getTag(tagKey) as ViewTagState? ?: run {
        val newTag = ViewTagState()
        view.setTag(tagKey, newTag)
        newTag
    }

fun View.setFlagged(flagged: Boolean) {
    setTag(flagKey, flagged)
}
