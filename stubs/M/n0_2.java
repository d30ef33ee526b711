// Stand-in for Jetpack Compose's MutableState (androidx.compose.runtime, minified as M.n0_2), which the app
// does not ship; the app's merged lambdas only read and write its value.
package M;

public interface n0_2 {
    Object getValue();

    void setValue(Object value);
}
