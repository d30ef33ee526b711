package app.sync

import android.content.Context

/** Clears the local sync state of [accountName] for drive reauthorization, keeping the recovery marker. */
class PrepareDriveReauthorizationAction(
    private val context: Context,
    private val accountName: String?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // accountName may be null and is passed through unchanged.
        SyncManager.storeItem(context, accountName, false, true)
    }
}
