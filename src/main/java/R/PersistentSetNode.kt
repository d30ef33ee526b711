/*
 * Links one set element to its neighbours. The no-argument form marks both as absent.
 */
package R

import sentinel.LegacyAbsenceState

internal class PersistentSetNode(
    val prev: Any?,
    val next: Any?,
) {
    constructor() : this(LegacyAbsenceState, LegacyAbsenceState)
}
