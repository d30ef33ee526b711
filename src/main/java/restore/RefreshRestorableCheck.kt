/*
 * Runs one sync to completion and reports whether it yielded a result, choosing the run policy
 * from a flag in the account cache.
 */
package restore

import app.data.AccountCache
import app.sync.SyncManager
import app.sync.SyncRunPolicy
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncRestoreActivity as RestoreActivity

/** RestoreListFragment.refreshRestorableThen 에서 IO 로 실행하는 동기화. 결과가 있으면 true. */
internal class RefreshRestorableCheck(
    private val activity: RestoreActivity,
) {
    suspend operator fun invoke(): Boolean {
        val appContext = activity.applicationContext
        val cache = AccountCache.getInstance(appContext)
        val success = if (!cache.isDiarEnabled()) {
            SyncManager.syncAndAwait(appContext, SyncRunPolicy.NONE.normalized())
        } else {
            SyncManager.syncAndAwait(appContext, SyncRunPolicy.defaultPolicy())
        }
        // A null sync result counts as failure, and any non-null value counts as success.
        return success != null
    }
}
