/*
 * Read-only Collection view of an IntArray whose elements are read as unsigned values. Membership
 * compares raw Int bits, and iteration wraps each slot as a UInt.
 */
package unsigned

@JvmInline
value class UIntArray(val storage: IntArray) : Collection<UInt> {
    override val size: Int get() = storage.size

    override fun contains(element: UInt): Boolean = storage.contains(element.value)

    override fun containsAll(elements: Collection<UInt>): Boolean =
        (elements as Collection<*>).all { it is UInt && storage.contains(it.value) }

    override fun isEmpty(): Boolean = storage.isEmpty()

    override fun iterator(): Iterator<UInt> = UIntIterator(storage)

    class UIntIterator(val storage: IntArray) : Iterator<UInt> {
        var index = 0
        override fun hasNext(): Boolean = index < storage.size
        override fun next(): UInt {
            // Reading past the end throws NoSuchElementException, with the failing index as its
            // message.
            if (index >= storage.size) throw NoSuchElementException(index.toString())
            val res = UInt(storage[index++])
            return res
        }
    }
}
