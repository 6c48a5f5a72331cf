package com.quarinex.scanner.gui

import android.view.ViewGroup

/**
 * One section of a breed's encyclopedia page: its title ([labelText]) and its text as simple HTML
 * ([contentText]). It is built off the main thread, so it holds no views of its own; [parent] is
 * the container its section view will be shown in. [alwaysShown] marks the introduction and the
 * sections whose title is always kept.
 */
class WikiSection(
    val labelText: String,
    val contentText: String,
    val parent: ViewGroup,
    val alwaysShown: Boolean
)
