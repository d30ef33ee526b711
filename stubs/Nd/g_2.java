// Stand-in for an internal class of the Kotlin standard library (the match-group list of kotlin.text's
// Regex match result) under its minified name; the app's merged lambda classes name it only in a branch
// that objects of that library reach. No such object exists here.
package Nd;

public final class g_2 {
    public final Result a = null;

    private g_2() {
    }

    public static final class Result {
        public final java.util.regex.Matcher a = null;

        private Result() {
        }
    }
}
