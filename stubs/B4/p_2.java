// Stand-in for an internal class of Jetpack Compose (Offset packing) under its minified name; the app's
// merged lambda classes name it only in a branch that Compose objects reach.
package B4;

public final class p_2 {
    private p_2() {
    }

    /** Packs x and y as two float bit patterns in one long. */
    public static long a(float x, float y) {
        return ((long) Float.floatToRawIntBits(x) << 32) | (Float.floatToRawIntBits(y) & 0xffffffffL);
    }
}
