/*
 * Signals that the sync account cannot be used; classify maps any such exception in a cause chain
 * to AccountUnavailable.
 */
package app.sync.errors

internal class AccountUnavailableException(message: String, cause: Throwable?) :
    IllegalStateException(message, cause)
