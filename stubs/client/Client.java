// Stand-in for Ktor's HttpClient (io.ktor.client.HttpClient) under the name the app's merged lambda classes use;
// the app builds no client here. Only the event monitor that a completion lambda raises on is kept.
package client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Client {
    public final Monitor monitor = new Monitor();

    /** Delivers raised events to the handlers subscribed to them. */
    public static final class Monitor {
        private final List<kotlin.jvm.functions.Function1<Object, kotlin.Unit>> handlers = new CopyOnWriteArrayList<>();

        public void subscribe(kotlin.jvm.functions.Function1<Object, kotlin.Unit> handler) {
            handlers.add(handler);
        }

        public void raise(Object event) {
            for (kotlin.jvm.functions.Function1<Object, kotlin.Unit> handler : handlers) {
                handler.invoke(event);
            }
        }
    }
}
