/*
 * Passes the breed state to the deletion callback, if one is given.
 */
package com.quarinex.scanner.gui.socialfeed.post

internal fun BreedState.notifyPostDeleted(func: ((BreedState) -> Unit)?) {
    func?.invoke(this)
}
