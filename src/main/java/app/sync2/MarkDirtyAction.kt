package app.sync2

import app.sync4.SyncState

/**
 * Forwards states to SyncStateDaoImpl.markDirty, which applies them inside one transaction.
 */
class MarkDirtyAction(
    private val dao: SyncStateDaoImpl,
    private val states: ArrayList<SyncState>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        dao.markDirty(states)
    }
}
