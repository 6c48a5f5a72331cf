package com.quarinex.scanner.persisting.database.entities

import app.feedback.Order

/**
 * A sort key for posts with its direction; several keys sort by the first, then by the next.
 */
sealed class PostOrder {
    abstract val order: Order

    data class CreatedDateTime(override val order: Order) : PostOrder()
    data class LikeCount(override val order: Order) : PostOrder()
    data class SubcommentCount(override val order: Order) : PostOrder()
}
