/*
 * While the fragment's view lifecycle is at least STARTED, chooses a data source from the
 * fragment's current state and collects it into the fragment. repeatOnLifecycle cancels the block
 * when the lifecycle drops below STARTED and runs it again on re-entry. Ordinal 0 collects tabs,
 * and ordinal 1 combines the connectivity channel with a ranker into CachedListCollector.
 */
package restore

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.config.PreferredAppRanker
import app.coroutine.ActivityScopes
import app.sync.SyncManager

internal class SubscribeSyncStateCoroutine(
	private val fragment: RestoreListFragment
) {
	suspend fun run() {
		fragment.viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
			fragment.isLoading = false
			// Branches follow the declaration order of the state returned by currentState()
			when (fragment.currentState().ordinal) {
				0 -> ActivityScopes.collectTabs(CollectRestorableTabLambda(fragment))
				1 -> {
					val context = fragment.context
					val appContext = context?.applicationContext
					// With no attached context, nothing is collected until the block next
					// restarts.
					if (appContext != null) {
						val connectivityChannel = SyncManager.connectivityChannel
						val channelContext = appContext.applicationContext
						val ranker = PreferredAppRanker(channelContext, 2)
						connectivityChannel.applicationContext.value = channelContext.applicationContext
						connectivityChannel.combineWith(emptyList<Long>(), ranker).collect(CachedListCollector(fragment))
					}
				}
				else -> throw NoWhenBranchMatchedException()
			}
		}
	}
}
