/*
 * Pairs a name with an index. The two field keys are 0 and 1 written in base 36, which gives "0"
 * and "1".
 */
package app.media;

import N1.K_2;

public final class NamedIndex {
    public static final String FIELD_KEY_0;
    public static final String FIELD_KEY_1;
    public final String name;
    public final int index;

    static {
        int i = K_2.a_5;
        FIELD_KEY_0 = Integer.toString(0, 36);
        FIELD_KEY_1 = Integer.toString(1, 36);
    }

    public NamedIndex(String str, int i) {
        this.name = str;
        this.index = i;
    }
}
