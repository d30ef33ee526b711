/*
 * Returns the cached Drive quota only if it was recorded for the current account, which is the
 * given googleId or else the host's stored name, and returns null otherwise.
 */
package app.sync11

import android.content.Context
import app.drive2.DriveStorageQuota

class StorageQuotaLoader(private val context: Context, private val host: BackupRuntime) {
    suspend operator fun invoke(googleId: String?, storageQuota: AccountStorageQuota?): DriveStorageQuota? {
        val accountId = googleId ?: host.readAccountName(context.applicationContext)
        return if (storageQuota == null || storageQuota.googleId != accountId) null else storageQuota.quota
    }
}
