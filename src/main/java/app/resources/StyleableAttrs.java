/*
 * Holds two fixed arrays of resource attribute ids as public static constants: themeAttrs with two
 * entries and styleAttrs with seven.
 */
package app.resources;

public final class StyleableAttrs {

    public static final int[] themeAttrs = new int[]{
            2130969288,
            2130969754
    };

    public static final int[] styleAttrs = new int[]{
            16842931,
            2130969301,
            2130969302,
            2130969303,
            2130969351,
            2130969364,
            2130969365
    };
}
