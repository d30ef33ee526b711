/*
 * Creates a topics provider only when the device's ad services version supports it, choosing one
 * of two manager implementations. The provider exposes the suspending getTopics call as a
 * ListenableFuture.
 */
package topics

import ads.topics.Topics
import ads.topics.TopicsManagerBase
import ads.topics.TopicsManagerCompat
import ads.topics.TopicsManagerImpl
import ads.topics.TopicsRequest
import android.adservices.topics.TopicsManager
import android.content.Context
import android.os.Build
import app.version.SdkVersionHolder
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture

sealed class TopicsProvider {

    class TopicsManagerWrapper(val delegate: TopicsManagerBase): TopicsProvider() {

        fun getTopics(request: TopicsRequest): ListenableFuture<Topics> {
            // Each call starts a new coroutine in a fresh main-dispatcher scope, and the returned
            // future completes with that Deferred's result or failure.
            return CoroutineScope(Dispatchers.Main).async {
                delegate.getTopics(request)
            }.asListenableFuture()
        }
    }

    companion object {

        @JvmStatic
        fun createProvider(context: Context): TopicsManagerWrapper? {
            // Below API 30 the version counts as 0, so no provider is created.
            val adServicesVersion = if (Build.VERSION.SDK_INT >= 30) {
                SdkVersionHolder.getSdkVersion()
            } else 0

            // Version 5 and up uses TopicsManagerImpl, exactly 4 uses TopicsManagerCompat, and
            // anything lower gives null; e.g. version 3 returns null.
            val topicsManager: TopicsManagerBase? =
                if (adServicesVersion >= 5) {
                    TopicsManagerImpl(context.getSystemService(TopicsManager::class.java))
                }
                else if (adServicesVersion == 4) {
                    TopicsManagerCompat(context.getSystemService(TopicsManager::class.java))
                }
                else null

            return topicsManager?.let { TopicsManagerWrapper(it) }
        }
    }
}
