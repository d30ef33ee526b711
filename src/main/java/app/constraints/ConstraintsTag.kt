package app.constraints

import A3.Logger2

/**
 * Built once on first access to the object and shared by every caller.
 */
object ConstraintsTag { @JvmField val TAG: String = Logger2.tagWithPrefix("WorkConstraintsTracker") }
