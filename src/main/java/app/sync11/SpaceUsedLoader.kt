/*
 * Formats the used storage only when the cached value was recorded for the current account, which
 * is googleId or else the host's stored account name, and returns null otherwise.
 */
package app.sync11

import android.content.Context

class SpaceUsedLoader(private val context: Context, private val host: BackupRuntime) {
    suspend operator fun invoke(googleId: String?, spaceUsed: AccountSpaceUsed?): String? {
        val accountContext = context.applicationContext
        val accountId = googleId ?: host.readAccountName(accountContext)
        return if (spaceUsed == null || spaceUsed.googleId != accountId) null else host.formatBytes(accountContext, spaceUsed.bytes)
    }
}
