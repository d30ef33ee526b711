// Stand-in for the end-of-chain marker object of kotlinx.collections.immutable (internal there, renamed
// sentinel.LegacyAbsenceState in the app); R/PersistentSetNode compares neighbours against it by identity.
package sentinel

object LegacyAbsenceState
