/*
 * Invoking this step starts Sync3.runForAccount for the account named by the stored update.
 */
package app.sync

import android.content.Context
import app.sync3.SyncAccountUpdateDto
import kotlinx.coroutines.CoroutineScope

internal class ApplyNetworkGateEffectsStep(
    private val context: Context,
    private val gateInfo: SyncAccountUpdateDto,
) {
    suspend fun invoke(scope: CoroutineScope) {
        // The update's email is used as the account id.
        val accountId = gateInfo.email
        Sync3.runForAccount(
            context,
            accountId,
        )
    }
}
