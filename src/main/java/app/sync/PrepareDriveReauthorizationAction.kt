package app.sync

import android.content.Context

/** Runs [SyncManager.authorizeDrive] for [accountName] during drive reauthorization. */
class PrepareDriveReauthorizationAction(
    private val context: Context,
    private val accountName: String?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // accountName may be null and is passed through unchanged.
        SyncManager.authorizeDrive(context, accountName, false, true)
    }
}
