/*
 * Sorts sync failures by walking each exception's cause chain, and decides which ones
 * rethrowSyncError lets escape. classify maps a chain to a LegacyAbsenceState in a fixed priority
 * order, and isTransient and isRecoverableAuthorization both derive from that state. Local
 * storage, network, remote session and Drive quota each have their own chain check.
 * rethrowSyncError runs these checks in order: cancellation first, then storage-full, converted to
 * LocalStorageFullException, then network, remote session and transient states. Anything else
 * returns normally for the caller to handle.
 */
package app.sync.errors

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.HttpResponseException
import android.database.sqlite.SQLiteFullException
import android.system.ErrnoException
import android.system.OsConstants
import java.io.EOFException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

// Walks the whole cause chain; earlier checks take precedence over later ones.
fun Exception.classify(): LegacyAbsenceState {
    // The chain starts with the exception itself and ends at the first null cause.
    val causes = generateSequence<Throwable>(this) { it.cause }.toList()
    if (causes.any { it is UserRecoverableAuthIOException }) return LegacyAbsenceState.RecoverableAuthorization
    if (causes.any {
            it is HttpResponseException &&
                when {
                    it.statusCode == 401 -> true
                    // A 401 always counts as an authorization failure. A 403 counts only when a
                    // Google JSON error lists one of the reasons checked by hasSyncAuthReason.
                    it.statusCode == 403 -> it is GoogleJsonResponseException && it.hasSyncAuthReason()
                    else -> false
                }
        }
    ) {
        return LegacyAbsenceState.AuthorizationRequired
    }
    if (causes.any { it is AccountUnavailableException }) return LegacyAbsenceState.AccountUnavailable
    // This is reached only when no auth or account match exists. Any other HTTP error, such as a
    // 500 or a plain 403, therefore ends as Other, even if a SocketException is also in the chain.
    if (causes.any { it is HttpResponseException }) return LegacyAbsenceState.Other
    return if (causes.any {
            it is SocketTimeoutException ||
                it is SocketException ||
                it is UnknownHostException ||
                it is EOFException
        }
    ) {
        LegacyAbsenceState.TransportUnavailable
    } else {
        LegacyAbsenceState.Other
    }
}

/**
 * Each call classifies the chain again. The result is true only for the authorization and account
 * states, so a socket timeout gives false.
 */
fun Exception.isTransient(): Boolean =
    when (classify()) {
        LegacyAbsenceState.RecoverableAuthorization,
        LegacyAbsenceState.AuthorizationRequired,
        LegacyAbsenceState.AccountUnavailable -> true

        LegacyAbsenceState.TransportUnavailable,
        LegacyAbsenceState.Other -> false
    }

fun Exception.isRecoverableAuthorization(): Boolean =
    when (classify()) {
        LegacyAbsenceState.RecoverableAuthorization,
        LegacyAbsenceState.AuthorizationRequired -> true

        LegacyAbsenceState.TransportUnavailable,
        LegacyAbsenceState.AccountUnavailable,
        LegacyAbsenceState.Other -> false
    }

fun Throwable.isLocalStorageFull(): Boolean =
    generateSequence(this) { it.cause }
        .any {
            // Matches by type, by errno, or by message text in any letter case. A wrapper whose
            // message only says "No space left on device" still counts.
            it is LocalStorageFullException ||
                it is SQLiteFullException ||
                (it is ErrnoException && it.errno == OsConstants.ENOSPC) ||
                it.message.orEmpty().contains("ENOSPC", ignoreCase = true) ||
                it.message.orEmpty().contains("No space left on device", ignoreCase = true)
        }

fun Throwable.isNetworkUnavailable(): Boolean =
    this is SyncIOException || this is NetworkUnavailableException || cause?.isNetworkUnavailable() == true

fun Throwable.isRemoteSessionUnavailable(): Boolean =
    this is RemoteSessionUnavailableException ||
        cause?.isRemoteSessionUnavailable() == true

/** Drive refused a write because the account's storage quota is used up (403 storageQuotaExceeded). */
fun Throwable.isDriveStorageFull(): Boolean =
    generateSequence(this) { it.cause }.any {
        // content is the response body as text, and the quota reason is matched as a plain
        // substring anywhere in it.
        it is HttpResponseException && it.statusCode == 403 && it.content.orEmpty().contains("storageQuotaExceeded")
    }

/**
 * Either returns normally or throws: this exception itself, or a LocalStorageFullException that
 * wraps it. The storage check runs before the network check, so a full-disk error inside a
 * SyncIOException surfaces as storage-full.
 */
fun Exception.rethrowSyncError() {
    if (this is java.util.concurrent.CancellationException) throw this
    wrapLocalStorageFullInternal()
    if (isNetworkUnavailable()) throw this
    if (isRemoteSessionUnavailable()) throw this
    if (isTransient()) throw this
}

fun Throwable.wrapLocalStorageFullInternal() {
    if (!isLocalStorageFull()) return
    // An existing LocalStorageFullException is rethrown unchanged rather than wrapped a second
    // time.
    if (this is LocalStorageFullException) throw this
    throw LocalStorageFullException(message ?: "sync3 local storage full", this)
}

/**
 * A missing details object or errors list yields false.
 */
private fun GoogleJsonResponseException.hasSyncAuthReason(): Boolean =
    details
        ?.errors
        ?.orEmpty()
        ?.any {
            it.reason == "insufficientPermissions" ||
                it.reason == "insufficientAuthenticationScopes" ||
                it.reason == "authError"
        }
        ?: false
