package sync.remote

/** Orders items by a single selected key; a null key sorts before any other. */
internal class FieldComparator<T>(
    private val extractor: (T) -> Comparable<Any>?
) : Comparator<T> {
    /**
     * Two items whose keys are both null compare as equal.
     */
    override fun compare(a: T, b: T): Int = compareValues(extractor(a), extractor(b))
}
