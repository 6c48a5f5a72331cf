package com.quarinex.scanner.persisting.firestore.extensions

import app.feedback.BlockStatus
import com.quarinex.scanner.persisting.firestore.dbobjects.DBUserStatistic
import java.util.Date

/** Whether the user may post now: blocked until the next allowed post time when it is still ahead. */
fun DBUserStatistic?.asSiwaluUserPostingState(): BlockStatus {
    val nextPostTime = this?.properties?.nextPostTime?.toDate() ?: return BlockStatus.NotBlocked
    return if (nextPostTime.after(Date())) BlockStatus.BlockedUntil(nextPostTime) else BlockStatus.NotBlocked
}
