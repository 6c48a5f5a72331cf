package app.resolvable

import com.quarinex.scanner.history.HistoryEntry

/**
 * Only the timestamp is kept. The entry is looked up again whenever it is resolved.
 */
fun HistoryEntry.toResolvable() = HistoryEntryResolvable(this.timestamp)
