/*
 * A shorthand that starts the syncer's local-to-remote copy task with the fixed arguments false,
 * true and null.
 */
package persisting

import com.google.android.gms.tasks.Task
import com.quarinex.scanner.persisting.database.HistoryEntrySyncer

fun HistoryEntrySyncer.copyLocalToRemote(): Task<*> {
    return copyLocalToRemoteTask(false, true, null)
}
