package app.sync

import android.content.Context

internal class ShouldResumeSilentlyContinuation(private val context: Context) {
    /**
     * Re-enters the check with the context it was started with.
     */
    suspend fun run(): Any? = SyncManager.shouldResumeSilentlyAfterNetworkSwitch(context)
}
