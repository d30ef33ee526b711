// Stand-in for an internal class of the Kotlin standard library under its minified name; the app's merged
// lambda classes name it only in a branch that objects of that library reach. No such object exists here.
package kotlin.jvm.internal;

public final class J_2 {
    private J_2() {
    }

    public String b(boolean convertPrimitiveToWrapper) {
        throw new UnsupportedOperationException("Kotlin internal");
    }
}
