package com.quarinex.scanner.persisting.firestore.database

import kotlinx.coroutines.flow.FlowCollector

class SuccessFilterCollector(
    private val collector: FlowCollector<Unit>
) : FlowCollector<PostUpdateNotifier.PostUpdate> {
    /**
     * Other states are dropped silently; downstream gets one Unit per RefreshSubcomments value.
     */
    override suspend fun emit(value: PostUpdateNotifier.PostUpdate) {
        // Only RefreshSubcomments states are passed on, as Unit
        if (value is PostUpdateNotifier.PostUpdate.RefreshSubcomments) {
            collector.emit(Unit)
        }
    }
}
