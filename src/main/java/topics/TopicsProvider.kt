package topics

import android.content.Context
import androidx.annotation.DoNotInline
import androidx.annotation.RequiresPermission
import kotlinx.coroutines.guava.asListenableFuture
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Abstract class with capabilities to fetch [GetTopicsResponse] as a [ListenableFuture]
 */
internal abstract class TopicsProvider {

    abstract fun fetchTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    /**
     * Concrete version of [TopicsProvider] that uses a [TopicsManager] as the underlying API
     */
    private class TopicsManagerProvider(
        private val mTopicsManager: TopicsManager
    ) : TopicsProvider() {
        @DoNotInline
        @RequiresPermission
        override fun fetchTopics(
            request: GetTopicsRequest
        ): ListenableFuture<GetTopicsResponse> = CoroutineScope(Dispatchers.Default).async {
            mTopicsManager.getTopics(request)
        }.asListenableFuture()

    }

    companion object {

        /**
         * Create a [TopicsProvider] backed by a [TopicsManager]
         * @param context Application context we're running in
         * @return the TopicsProvider, or null if no [TopicsManager] is available
         */
        @JvmStatic
        fun create(context: Context): TopicsProvider? {
            // Returns null when TopicsManager.obtain yields no manager, so callers must handle a
            // missing provider.
            return TopicsManager.obtain(context)?.let { TopicsManagerProvider(it) }
        }
    }
}
