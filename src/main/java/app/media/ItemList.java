/*
 * Keeps items built by w_2.n from a given list; loading the class also builds and discards one
 * instance from O_2.e.
 */
package app.media;

import H9.O_2;
import H9.w_2;

import N1.K_2;

import java.util.List;

public final class ItemList {
    public static final int DEFAULT_INDEX = 0;
    public final w_2<M1.a_2> items;

    static {
        w_2.b_2 iterator = w_2.b;
        new ItemList(O_2.e);
        K_2.D(0);
        K_2.D(1);
    }

    public ItemList(List list) {
        this.items = w_2.n(list);
    }
}
