/*
 * Follows the chain from the first key, looking up each element's node to find the next one.
 * Stopping when index reaches the map size means the end sentinel is never read as a key.
 */
package R

import java.util.ConcurrentModificationException

internal class PersistentSetIterator<E>(
    var nextKey: Any?,
    val map : Map<E, PersistentSetNode>
) : Iterator<E> {

    var index = 0

    override fun hasNext(): Boolean = index < map.size

    override fun next(): E {
        if (hasNext().not()) throw NoSuchElementException()
        val key = nextKey as E
        ++index
        val internalNode = map[key]
            ?: throw ConcurrentModificationException("Hash code of an element ($key) has changed after it was added to the persistent set.")
        nextKey = internalNode.next
        return key
    }
}
