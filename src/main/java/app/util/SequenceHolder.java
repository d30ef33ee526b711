/*
 * Holds one public, mutable static int array: 1, 2, 1.
 */
package app.util;

public final class SequenceHolder {
    public static final int[] steps = {1, 2, 1};
}
