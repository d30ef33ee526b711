/*
 * Holds the shared log tag for constraint tracking.
 */
package app.constraints

import androidx.work.Logger

object ConstraintsTag { @JvmField val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker") }
