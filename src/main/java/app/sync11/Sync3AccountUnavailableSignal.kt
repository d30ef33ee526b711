/*
 * Numbered signal with the triggering account state and a fresh-authorization flag.
 */
package app.sync11

import app.sync.AccountState

data class Sync3AccountUnavailableSignal(
    val id: Long,
    val trigger: AccountState,
    val requireFreshDriveAuthorization: Boolean,
)
