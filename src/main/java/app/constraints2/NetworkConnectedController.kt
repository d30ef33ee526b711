/*
 * Selects work specs requiring the CONNECTED network type; a NetworkState blocks them unless it is
 * both connected and validated, so an unvalidated connection still counts as constrained.
 */
package app.constraints2

import app.work.NetworkType
import app.trackers.ConstraintTracker
import app.model.WorkSpec
import app.constraints.NetworkState

class NetworkConnectedController(tracker: ConstraintTracker<NetworkState>) :
    ConstraintController<NetworkState>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkType === NetworkType.CONNECTED
    }

    override fun isConstrained(value: NetworkState): Boolean {
        return !value.isConnected || !value.isValidated
    }
}
