// Stand-in for a Kotlin standard-library internal (MapsKt.mapCapacity), renamed in the app's copy.
package collections;

public final class MapCapacity {
    private MapCapacity() {}

    /** A HashMap capacity that holds [expectedSize] entries without rehashing. */
    public static int forSize(int expectedSize) {
        if (expectedSize < 0) return expectedSize;
        if (expectedSize < 3) return expectedSize + 1;
        if (expectedSize < (1 << 30)) return (int) (expectedSize / 0.75f + 1.0f);
        return Integer.MAX_VALUE;
    }
}
