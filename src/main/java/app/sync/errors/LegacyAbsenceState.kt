package app.sync.errors

/** What kind of failure a sync error is, as [classify] reads its cause chain. */
enum class LegacyAbsenceState {
    RecoverableAuthorization,
    AuthorizationRequired,
    AccountUnavailable,
    TransportUnavailable,
    Other
}
