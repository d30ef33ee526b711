/*
 * Fetches the sync result's legacyStore and returns its pending and claimed ids for the given
 * account name.
 */
package app.sync

import android.content.Context

internal class RunSyncOwnedLambda(private val context: Context, private val accountName: String) {
    suspend operator fun invoke(): Any? {
        val overlappingIds = SyncManager.fetchSyncResult(context).legacyStore
        return overlappingIds.getPendingAndClaimedIds(accountName)
    }
}
