// Stand-in for the event channel of the Moloco SDK's media stream (a kotlinx.coroutines channel) under the name
// the app's merged lambda classes use; the SDK is not served and no object of it exists here.
package app.stream;

public final class StreamEventChannel {
    private StreamEventChannel() {
    }

    public boolean offer(Object event) {
        throw new UnsupportedOperationException("Moloco SDK internal");
    }
}
