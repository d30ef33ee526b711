/*
 * Selects work specs requiring the NOT_ROAMING network type and treats them as constrained unless
 * the tracked NetworkState is both connected and not roaming, so a roaming connection blocks just
 * as no connection does.
 */
package app.constraints2

import app.work.Logger
import app.work.NetworkType
import app.trackers.ConstraintTracker
import app.model.WorkSpec
import app.constraints.NetworkState

class NetworkNotRoamingController(tracker: ConstraintTracker<NetworkState>) :
    ConstraintController<NetworkState>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType === NetworkType.NOT_ROAMING
    }

    override fun isConstrained(value: NetworkState): Boolean {
        return !value.isConnected || !value.isNotRoaming
    }

    companion object {
        private val TAG: String = Logger.tagWithPrefix("NetworkNotRoamingCtrlr")
    }
}
