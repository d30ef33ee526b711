// Stand-in for kotlinx.coroutines' Job (minified Qd.y0_2) as the app's merged lambda classes name it; the app's
// code never creates one, it only compares context keys against it.
package Qd;

import kotlin.coroutines.CoroutineContext;

public interface y0_2 extends CoroutineContext.Element {
    /** The context key of a job. */
    final class a_2 implements CoroutineContext.Key<y0_2> {
        public static final a_2 a = new a_2();

        private a_2() {
        }
    }
}
