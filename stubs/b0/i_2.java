// Stand-in for an internal class of Jetpack Compose (packed Size accessors) under its minified name; the
// app's merged lambda classes name it only in a branch that Compose objects reach.
package b0;

public final class i_2 {
    private i_2() {
    }

    /** Width of a packed size: the high 32 bits as a float. */
    public static float d(long packed) {
        return Float.intBitsToFloat((int) (packed >> 32));
    }

    /** Height of a packed size: the low 32 bits as a float. */
    public static float b(long packed) {
        return Float.intBitsToFloat((int) (packed & 0xffffffffL));
    }
}
