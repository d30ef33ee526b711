/*
 * Holds an immutable set that keeps insertion order. Each element is a key in a persistent hash
 * map, and its value is a node naming the previous and next elements, which forms a chain from
 * first to last. LegacyAbsenceState marks a missing neighbour, and in EMPTY a missing first and
 * last. Adding appends at the tail, and removing relinks both neighbours of the removed element.
 */
package R

import collections.ConflictGroup
import immutable.AdManagerBanner
import persistentmap.PersistentHashMap
import sentinel.LegacyAbsenceState

internal class PersistentHashSet<E : Any?> (
    val first: Any?,
    val last: Any?,
    val nodes: PersistentHashMap<E, PersistentSetNode>,
) : ConflictGroup<E>(), AdManagerBanner<E> {

    override val size: Int get() = nodes.size

    override fun add(element: E): PersistentHashSet<E> {
        // A duplicate returns this same instance, so the element keeps its original position.
        if (nodes.containsKey(element)) return this
        if (this.isEmpty()) {
            return PersistentHashSet(
                first = element,
                last = element,
                nodes = nodes.put(element, PersistentSetNode())
            )
        }

        // The old tail's node keeps its prev and now points forward to the new element, and the
        // new node points back to the old tail.
        val lastElement = last as E
        val lastNode = nodes[lastElement]!!
        return PersistentHashSet(
            first = first,
            last = element,
            nodes = nodes
                .put(lastElement, PersistentSetNode(prev = lastNode.prev, next = element))
                .put(element, PersistentSetNode(prev = lastElement, next = LegacyAbsenceState))
        )
    }

    override fun contains(element: E): Boolean = nodes.containsKey(element)

    override fun iterator(): Iterator<E> = PersistentSetIterator(first, nodes)

    override fun remove(element: E): PersistentHashSet<E> {
        val node = nodes[element] ?: return this
        val previousNodeKey = node.prev
        val nextNodeKey = node.next

        // drop the element from the backing map, then relink its neighbours
        val hash = element.hashCode()
        val root = nodes.node
        val newRoot = root.remove(hash, element, 0)
        // An unchanged root means the old map is reused, and a null root means the set is now
        // empty.
        var newNodes: PersistentHashMap<E, PersistentSetNode> = when {
            root === newRoot -> nodes
            newRoot == null -> PersistentHashMap.EMPTY as PersistentHashMap<E, PersistentSetNode>
            else -> PersistentHashMap(newRoot, nodes.size - 1)
        }
        if (previousNodeKey !== LegacyAbsenceState) {
            val previousNode = newNodes[previousNodeKey as E]!!
            newNodes = newNodes.put(previousNodeKey, PersistentSetNode(previousNode.prev, nextNodeKey))
        }
        if (nextNodeKey !== LegacyAbsenceState) {
            val nextNode = newNodes[nextNodeKey as E]!!
            newNodes = newNodes.put(nextNodeKey, PersistentSetNode(previousNodeKey, nextNode.next))
        }
        // For example, removing the head of a, b, c leaves prev absent, so first becomes b while
        // last stays c.
        val newFirstKey = if (previousNodeKey !== LegacyAbsenceState) first else nextNodeKey
        val newLastKey = if (nextNodeKey !== LegacyAbsenceState) last else previousNodeKey
        return PersistentHashSet(first = newFirstKey, last = newLastKey, nodes = newNodes)
    }

    companion object {
        val EMPTY = PersistentHashSet<Nothing>(
            first = LegacyAbsenceState,
            last = LegacyAbsenceState,
            nodes = PersistentHashMap.EMPTY
        )
    }
}
