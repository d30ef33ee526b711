package app.sync11

import app.sync.SyncAccountUnavailableTrigger

/**
 * Data-class equality compares the id as well, so two signals with different ids are never equal.
 */
data class Sync3AccountUnavailableSignal(
    val id: Long,
    val trigger: SyncAccountUnavailableTrigger,
    val requireFreshDriveAuthorization: Boolean,
)
