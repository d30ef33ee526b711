// Stand-in for Ktor's client event definitions (io.ktor.client.utils.ClientEvents) under the name the app's
// merged lambda classes use.
package events;

public final class ClientEvents {
    private ClientEvents() {
    }

    /** Raised when a client call completes with an error. */
    public static final Object completedWithError = "completedWithError";
}
