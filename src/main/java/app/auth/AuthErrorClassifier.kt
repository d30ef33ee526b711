package app.auth

import app.sync.errors.LegacyAbsenceState
import app.sync.errors.classify

/** Tells sync errors that need the account or its authorization from all other failures. */
object AuthErrorClassifier {

    /** True for an authorization request, a refused authorization or an unavailable account. */
    fun isAuthError(error: Exception): Boolean =
        when (error.classify()) {
            LegacyAbsenceState.RecoverableAuthorization,
            LegacyAbsenceState.AuthorizationRequired,
            LegacyAbsenceState.AccountUnavailable -> true

            LegacyAbsenceState.TransportUnavailable,
            LegacyAbsenceState.Other -> false
        }
}
