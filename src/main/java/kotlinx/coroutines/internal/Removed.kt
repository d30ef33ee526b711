/*
 * Wraps a LockFreeLinkedListNode reference and prints it as Removed[node].
 */
package kotlinx.coroutines.internal

class Removed(@JvmField val ref: LockFreeLinkedListNode) {
    override fun toString(): String = "Removed[$ref]"
}
