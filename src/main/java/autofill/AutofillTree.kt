/*
 * Holds autofill nodes keyed by Long id, in insertion order.
 */
package autofill

class AutofillTree {
    val nodes = LinkedHashMap<Long, AutofillNode>()
}
