package com.quarinex.scanner.persisting.firestore.database

import com.quarinex.scanner.persisting.database.entities.ConcretePost
import kotlinx.coroutines.flow.Flow

class PostUpdateNotifier {

    sealed class PostUpdate {
        abstract val id: String
        data class RefreshMe(val post: ConcretePost) : PostUpdate() {
            /**
             * Read from post on each access rather than stored.
             */
            override val id: String
                get() = post.id
        }
        data class RefreshSubcomments(val forPostID: String): PostUpdate() {
            override val id = forPostID
        }
        data class DeleteMe(val postID: String) : PostUpdate() {
            override val id = postID
        }
        /**
         * Keyed by postID rather than addedPost, so the update reaches flows for the post being
         * commented on.
         */
        data class AddComment(val postID: String, val addedPost: ConcretePost): PostUpdate() {
            override val id = postID
        }
    }


    private val signalizer = Signalizer<PostUpdate>()

    /**
     * Emits the given update to all flows created for its id.
     * @param update The update to emit.
     */
    suspend fun emitUpdate(update: PostUpdate) {
        // Routing uses update.id, so an update reaches only flows created for that exact id.
        signalizer.emitToAll(update.id, update)
    }

    /**
     * Returns a flow created for the empty ("") id.
     */
    fun topLevelUpdateFlow(): Flow<PostUpdate> = signalizer.createMsgFlow("")


    /**
     * Returns a flow that will emit updates for the given post id.
     */
    fun updateFlow(postID: String): Flow<PostUpdate> = signalizer.createMsgFlow(postID)
}
