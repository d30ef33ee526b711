// Stand-in for a Kotlin standard-library internal (CollectionsKt.collectionSizeOrDefault), renamed in the app's copy.
package collections;

import java.util.Collection;

public final class CollectionSizes {
    private CollectionSizes() {}

    /** The size of a collection, else [defaultSize]. */
    public static int sizeOrDefault(Iterable<?> iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : defaultSize;
    }
}
