/*
 * Exposes one read-only isReady flag for implementers.
 */
package compose.modifier

internal interface Checkable {
    val isReady: Boolean
}
