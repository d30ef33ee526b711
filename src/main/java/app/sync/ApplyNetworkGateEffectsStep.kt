package app.sync

import android.content.Context
import app.sync3.AccountUpdateDto
import kotlinx.coroutines.CoroutineScope

private class ApplyNetworkGateEffectsStep(
    private val context: Context,
    private val gateInfo: AccountUpdateDto,
) {
    /**
     * The account is identified by the update's email alone.
     */
    suspend fun invoke(scope: CoroutineScope) {
        val accountId = gateInfo.email
        Sync3.runForAccount(
            context,
            accountId,
        )
    }
}
