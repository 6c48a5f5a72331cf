package com.quarinex.scanner.gui.socialfeed.post

/**
 * An action offered with a post besides its buttons (e.g. with the author's badge).
 */
enum class PostAction {
    OpenAuthor, Report, Delete, Block
}
