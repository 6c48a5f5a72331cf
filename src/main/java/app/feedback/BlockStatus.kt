/*
 * Models whether something is blocked; only BlockedUntil carries a date.
 */
package app.feedback

import java.util.Date

sealed class BlockStatus {

    open val date: Date? = null

    object NotBlocked : BlockStatus()

    data class BlockedUntil(override val date: Date) : BlockStatus()
}
