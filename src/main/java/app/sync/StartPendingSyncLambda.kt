/*
 * Starts a sync for the stored account with the given policy; a null account name throws
 * IllegalArgumentException before startSync is reached.
 */
package app.sync

import android.content.Context

internal class StartPendingSyncLambda(private val context: Context, private val accountName: String?) {
    suspend operator fun invoke(ticket: SyncRunPolicy): Any? {
        val jobScope = accountName ?: throw IllegalArgumentException("Required value was null.")
        return SyncManager.startSync(
            context = context,
            policy = ticket,
            accountName = jobScope,
        )
    }
}
