/*
 * Declares the callback contract for reporting constraint and eligible-work changes.
 */
package app.constraints

import J3.MaterializeContinuation

interface ConstraintsListener {
    fun onEligibleWorkChanged(eligibleWorkList: ArrayList<*>)
    fun onConstraintsChanged(workSpecs: List<MaterializeContinuation>)
}
