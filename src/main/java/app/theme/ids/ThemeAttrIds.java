/*
 * Holds three constant, ascending arrays of attribute ids that overlap. Every id in groupC is also
 * in groupB, and groupA shares its first four ids with both.
 */
package app.theme.ids;

public final class ThemeAttrIds {

    public static final int[] groupA = {
            2130969042,
            2130969043,
            2130969044,
            2130969045,
            2130969048,
            2130969626,
            2130969674
    };

    public static final int[] groupB = {
            2130969005,
            2130969042,
            2130969043,
            2130969044,
            2130969045,
            2130969046,
            2130969047,
            2130969757
    };

    public static final int[] groupC = {
            2130969042,
            2130969043,
            2130969044,
            2130969045,
            2130969046,
            2130969047
    };
}
