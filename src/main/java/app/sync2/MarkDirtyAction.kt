package app.sync2

import app.sync4.SyncState

/**
 * Forwards states to markDirtyImpl. SyncStateDaoImpl.markDirty runs this inside a transaction.
 */
class MarkDirtyAction(
    private val dao: SyncStateDaoImpl,
    private val states: ArrayList<SyncState>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        dao.markDirtyImpl(states)
    }
}
