/*
 * Marks a call on a closed client; its cause is always null.
 */
package engine

class ClosedClientException(message: String) : IllegalStateException(message) {
	override val cause: Throwable? get() = null;
}
