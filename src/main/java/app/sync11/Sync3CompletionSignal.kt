/*
 * Numbered signal carrying a sync result and how to present failure.
 */
package app.sync11

import app.sync10.SyncResult

data class Sync3CompletionSignal(
    val id: Long,
    val result: SyncResult,
    val failurePresentation: SyncFailurePresentation,
)
