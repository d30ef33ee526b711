/*
 * Invoking this action passes the given run policy, with the stored context, to
 * Sync3.runWithOptions.
 */
package app.sync

import android.content.Context

internal class InterruptedPolicyAction(
    private val context: Context,
) {
    suspend fun invoke(it: SyncRunPolicy) {
        Sync3.runWithOptions(
            context,
            it,
        )
    }
}
