/*
 * Pairs a pulled folder's uuid with its ChangeReason.
 */
package app.sync5

internal data class PullFolder(val uuid: String, val reason: ChangeReason)
