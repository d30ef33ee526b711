/*
 * Offers an integer arithmetic helper and an invoker that only checks its argument is a
 * PlayerEventListener.
 */
package app.playback;

import app.events.Dispatcher;

public final class MathHelper implements Dispatcher.Invoker {
    public static int sumDiff(int first, int second, int subtracted, int last) {
        // Evaluates left to right; for example (1, 2, 3, 4) gives 1 + 2 - 3 + 4 = 4, and overflow
        // wraps as in any int arithmetic.
        return first + second - subtracted + last;
    }

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        ((PlayerEventListener) obj).getClass();
    }
}
