/*
 * Pairs a committed legacy baseline head with its list of legacy identities.
 */
package app.sync3

import app.sync4.SyncLegacyBaseline
import app.sync4.SyncLegacyIdentity

data class SyncCommittedLegacyBaselineDto(
    val head: SyncLegacyBaseline,
    val identities: List<SyncLegacyIdentity>
)
