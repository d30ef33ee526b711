/*
 * Selects work specs that need an unmetered network and treats them as constrained when the
 * tracked NetworkState is disconnected or metered.
 */
package app.constraints2

import app.work.NetworkType
import app.trackers.ConstraintTracker
import app.model.WorkSpec
import android.os.Build
import app.constraints.NetworkState

class NetworkUnmeteredController(tracker: ConstraintTracker<NetworkState>) : ConstraintController<NetworkState>(
    tracker
) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        val requiredNetworkType: NetworkType = workSpec.constraints.requiredNetworkType
        // && binds before ||, so TEMPORARILY_UNMETERED counts only from SDK 30, while UNMETERED
        // counts on any level.
        return requiredNetworkType === NetworkType.UNMETERED || Build.VERSION.SDK_INT >= 30 && requiredNetworkType === NetworkType.TEMPORARILY_UNMETERED
    }

    override fun isConstrained(value: NetworkState): Boolean {
        return !value.isConnected || value.isMetered
    }
}
