/*
 * Sorts owners by docEditTime in descending order by swapping the compareValues arguments.
 */
package app.sync10

class DescendingCountComparator : Comparator<ProjectedOwner> {
    override fun compare(o: ProjectedOwner, o1: ProjectedOwner): Int {
        return compareValues(o1.docEditTime, o.docEditTime)
    }
}
