/*
 * Redraws the sync notification with the progress store's current progress and item values.
 */
package app.sync9

import app.sync11.SyncNotifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MirrorLegacyLauncherLambda(private val factory: ProductionSyncTaskRoundFactory) {
    suspend operator fun invoke() {
        // Dispatchers.Main.immediate runs the block in place when the caller is already on the
        // main thread.
        withContext(Dispatchers.Main.immediate) {
            val context = factory.appContext
            SyncNotifier.render(context.applicationContext, factory.progressStore.progressFlow.value, factory.progressStore.itemFlow.value, true)
        }
    }
}
