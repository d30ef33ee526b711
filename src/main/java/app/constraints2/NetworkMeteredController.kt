/*
 * Selects work specs requiring the METERED network type and treats them as constrained unless the
 * tracked NetworkState is both connected and metered, so an unmetered connection blocks just as no
 * connection does.
 */
package app.constraints2

import app.work.Logger
import app.work.NetworkType
import app.trackers.ConstraintTracker
import app.model.WorkSpec
import app.constraints.NetworkState

class NetworkMeteredController(tracker: ConstraintTracker<NetworkState>) :
    ConstraintController<NetworkState>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType === NetworkType.METERED
    }

    override fun isConstrained(value: NetworkState): Boolean {
        return !value.isConnected || !value.isMetered
    }

    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkMeteredCtrlr")
    }
}
