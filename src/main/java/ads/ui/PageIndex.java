/*
 * Holds a page's url, title, size, index and its entries, each pairing an element, name and
 * position.
 */
package ads.ui;

import java.util.ArrayList;

public final class PageIndex {

    public static final class Entry {
        public PageElement owner;
        public String name;
        public int position;
    }

    public final ArrayList entries = new ArrayList<>();
    public int index;
    public String url;
    public String title;
    public int size;
}
