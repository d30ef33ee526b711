/*
 * Groups string helpers, a support check that always answers false, an integer listener and a
 * PlayerEventListener invoker.
 */
package app.playback;

import ads.ui.SupportChecker;
import app.docs.DocumentRepository;
import app.events.Dispatcher;

public final class NumberHelper implements Dispatcher.Invoker, SupportChecker, DocumentRepository.Listener {
    public static String classNameWith(Number number, String suffix) {
        // Uses the runtime class name, so an Integer with suffix ":" gives "java.lang.Integer:"; a
        // null number throws.
        return number.getClass().getName().concat(suffix);
    }

    public static StringBuilder builderOf(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    @Override // ads.ui.SupportChecker
    public final boolean isSupported(int url, int viewportWidth, int metaTaxBalance, int metaShippingBalance, int viewportHeight) {
        // Answers false for every input.
        return false;
    }

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        ((PlayerEventListener) obj).getClass();
    }

    @Override // app.docs.DocumentRepository.Listener
    public final void acceptInteger(Object obj) {
        // Only casts, so a value that is not an Integer throws ClassCastException.
        Integer num = (Integer) obj;
    }
}
