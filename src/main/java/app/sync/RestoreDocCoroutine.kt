/*
 * Restores one document under the given key in the legacy store, then requests its restore in the
 * state store.
 */
package app.sync

import app.sync9.Sync3Repositories

internal class RestoreDocCoroutine(
    private val docId: String
) {
    suspend operator fun invoke(docKey: String, session: Sync3Repositories) {
        session.legacyStore.restoreDocument(docKey, docId)
        session.stateStore.requestRestore(docKey, listOf(docId))
    }
}
