/*
 * Applies one account's fetched quota: when invoked for that account, it saves the quota and
 * reports back through two boolean refs the caller shares.
 */
package app.sync

import android.content.Context
import app.drive2.DriveStorageQuota
import app.sync9.Sync3Repositories
import kotlin.jvm.internal.Ref

private class RecheckStorageQuotaAction(
    private val account: String,
    private val context: Context,
    private val quotaResult: DriveStorageQuota,
    private val storageFull: Ref.BooleanRef,
    private val done: Ref.BooleanRef,
) {
    suspend fun invoke(email: String, repositories: Sync3Repositories) {
        // Invocations for any other email do nothing, leaving both refs unchanged.
        if (email == account) {
            Sync3.storageUsageStore.setQuota(
                context,
                account,
                quotaResult,
            )
            if (quotaResult.isQuotaExceeded) {
                Sync3.connectivityChannel.setGoogleId(account, false)
            } else {
                // storageFull is written only here, from consumeSignal's result.
                storageFull.element = Sync3.connectivityChannel.consumeSignal(account)
            }
            done.element = true
        }
    }
}
