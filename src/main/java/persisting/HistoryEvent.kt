/*
 * A closed set of history sync and loading events, so a when over them can be exhaustive.
 * Item-carrying events hold untyped, nullable lists, and error events pair those lists with a
 * nullable cause.
 */
package persisting

sealed class HistoryEvent {

    class SyncSummary(
        val hasCreated: Boolean,
        val hasDeleted: Boolean,
        val items: List<*>?
    ) : HistoryEvent()

    class ErrorWithItemsEvent(
        val items: List<*>?,
        val cause: Throwable?
    ) : HistoryEvent()

    class ItemsEvent(
        val full: Boolean,
        val items: List<*>?
    ) : HistoryEvent()

    object IdleEvent : HistoryEvent()

    class ErrorEvent(
        val items: List<*>?,
        val cause: Throwable?
    ) : HistoryEvent()

    class EntryChangedEvent(
        val entryId: Long,
        val kind: ChangeKind
    ) : HistoryEvent()

    class EntryRemovedEvent(
        val entryId: Long,
        val kind: ChangeKind
    ) : HistoryEvent()

    /**
     * Tells entry events whether the entry was created or updated, or was deleted.
     */
    enum class ChangeKind {
        CreatedOrUpdated,
        Deleted
    }
}
