package com.quarinex.scanner.gui

/**
 * Whether an image may be downloaded ([ALLOWED]) or only shown from what is already cached or
 * bundled ([NEVER]).
 */
enum class OnlineResourcePolicy {
    NEVER,
    ALLOWED
}
