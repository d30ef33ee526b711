package app.sync6

/** Whether the legacy (V1) backup being absent from Drive is known: not relevant, still to be confirmed, or confirmed. */
enum class LegacyAbsenceState {
    NotApplicable,
    Deferred,
    Confirmed,
}
