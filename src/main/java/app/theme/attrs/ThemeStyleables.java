/*
 * Holds two constant arrays of attribute resource ids, each in ascending order. If they are passed
 * to obtainStyledAttributes, keep them sorted when editing, because that call expects ascending
 * attribute ids.
 */
package app.theme.attrs;

public final class ThemeStyleables {

    public static final int[] attrsGroupA = {
            2130968627,
            2130968944,
            2130968945,
            2130969566,
            2130969652,
            2130969653,
            2130969957
    };

    public static final int[] attrsGroupB = {
            16842996,
            16842997,
            16842998,
            16842999,
            16843000,
            16843001,
            16843002,
            2130969306,
            2130969307,
            2130969308,
            2130969363,
            2130969372,
            2130969373,
            2130969374
    };
}
