/*
 * Selects work specs that require storage not low and treats them as constrained whenever the
 * tracker's Boolean value is false.
 */
package app.constraints2

import app.trackers.ConstraintTracker
import app.model.WorkSpec

class StorageNotLowController(tracker: ConstraintTracker<Boolean>) : ConstraintController<Boolean>(tracker) {
    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiresStorageNotLow
    }

    override fun isConstrained(value: Boolean): Boolean {
        return !value
    }
}
