/*
 * Restores one document by running TryRestoreDocContinuation through SyncManager.runGuarded on the
 * IO dispatcher. If the result is not a success, or an exception is thrown, the item's progress is
 * reset to -1 when the cover is attached. Exceptions are also logged and shown as an error
 * message.
 */
package restore

import app.actions.FeatureFlags
import app.log.ErrorLogger
import app.sync.SyncManager
import app.sync.TryRestoreDocContinuation
import app.sync10.ResultStatus
import app.ui2.BaseActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class StartRestoreCoroutine(
	private val fragment: RestoreListFragment,
	private val item: RestoreItem,
	private val activity: BaseActivity
) {
	suspend fun run() {
		try {
			val result = withContext(Dispatchers.IO) {
				SyncManager.runGuarded(
					guard = "restore doc=${item.uuid}",
					block = TryRestoreDocContinuation(activity.applicationContext, item.uuid, null)
				)
			}
			if (result?.status != ResultStatus.Success && fragment.isCoverAttached()) {
				fragment.coverAdapter?.updateProgress(-1, item.id)
			}
		} catch (error: CancellationException) {
			throw error
		} catch (error: Exception) {
			ErrorLogger.logError(source = "sync3_restore_doc", error = error)
			if (fragment.isCoverAttached()) {
				fragment.coverAdapter?.updateProgress(-1, item.id)
			}
			FeatureFlags.showError(fragment.getString(R.string.os_url_trust_blocked_text))
		}
	}
}
