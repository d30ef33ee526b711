package sortable

/** An entry ordered by one numeric key (SecondFieldComparator's non-document mode). */
interface SortableEntry {
    val sortValue: Long
}
