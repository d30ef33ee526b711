/*
 * Offers a helper that writes two key-value pairs into a pq$1 map, plus an invoker that only
 * checks its argument is a PlayerEventListener.
 */
package app.playback;

import app.events.Dispatcher;

import com.bytedance.sdk.openadsdk.core.pq$1;

public final class MapWriter implements Dispatcher.Invoker {
    public static void putTwo(int key, pq$1 map, String value, int otherKey, String otherValue) {
        // Writes the first pair before the second.
        map.put(key, value);
        map.put(otherKey, otherValue);
    }

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        ((PlayerEventListener) obj).getClass();
    }
}
