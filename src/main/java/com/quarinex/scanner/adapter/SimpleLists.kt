/*
 * Extension helpers that wrap values as SimpleList: any object as a one-item list, a List by its
 * elements, two lists joined end to end, or a list mapped item by item. They also build a bare
 * ItemViewHolder. Each public helper forwards to a private constructor call.
 */
package com.quarinex.scanner.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.quarinex.scanner.R

/**
 * Because this extends Any, calling it on a List gives one item that is the whole list;
 * listToSimpleList wraps the elements instead.
 */
fun Any.toSimpleList(): SimpleList = wrapObject(this)

private fun wrapObject(item: Any): SimpleList = SingleItemList(item)

fun List<*>.listToSimpleList(): SimpleList = wrapList(this)

private fun wrapList(list: List<*>): SimpleList = ListSimpleList(list)

infix fun SimpleList.concatSimpleLists(other: SimpleList): ConcatenatedSimpleList = newConcatenatedList(this, other)

/**
 * Concatenates two [SimpleList]s into a new [SimpleList].
 */
private fun newConcatenatedList(left: SimpleList, right: SimpleList): ConcatenatedSimpleList {
    return ConcatenatedSimpleList(left, right)
}

/**
 * Construct a new instance of [ItemViewHolder]
 */
fun createHolder(context: Context): ItemViewHolder = buildHolderView(context)

/**
 * MappedSimpleList calls the transformer on every get and passes null items through, so results
 * are never cached.
 */
fun SimpleList.map(transformer: (Any?) -> Any?): MappedSimpleList = newMappedList(this, transformer)

private fun buildHolderView(context: Context): ItemViewHolder {

    class HolderLayout(context: Context) : LinearLayout(context) {

        init {
            // The layout fills the parent's width and wraps its content in height; the header
            // layout is then inflated as a child of this one.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            View.inflate(context, R.layout.component_material_settings_header, this)

            setBackgroundColor(Color.TRANSPARENT)
        }

    }

    return ItemViewHolder(HolderLayout(context))
}

private fun newMappedList(inner: SimpleList, transformer: (Any?) -> Any?): MappedSimpleList {
    return MappedSimpleList(inner, transformer)
}
