// Stand-in for kotlinx.coroutines' JobSupport parent-handle field updater (minified Qd.E0_2.b); the app's jobs
// are never these stand-ins, so no handle is ever found.
package Qd;

public final class E0_2 {
    public static final ParentHandleField b = new ParentHandleField();

    private E0_2() {
    }

    public static final class ParentHandleField {
        /** The parent handle stored in [job], or null. */
        public Object get(Object job) {
            return null;
        }
    }
}
