/*
 * Read-only Collection view of a LongArray whose elements are read as unsigned values. Membership
 * compares raw Long bits, and iteration wraps each slot as a ULong.
 */
package unsigned

@JvmInline
value class ULongArray(val storage: LongArray) : Collection<ULong> {

    override val size: Int get() = storage.size

    override fun contains(element: ULong): Boolean = storage.contains(element.value)

    override fun containsAll(elements: Collection<ULong>): Boolean =
        (elements as Collection<*>).all { it is ULong && storage.contains(it.value) }

    override fun isEmpty(): Boolean = storage.isEmpty()

    override fun iterator(): Iterator<ULong> = ULongIterator(storage)

    class ULongIterator(val storage: LongArray) : Iterator<ULong> {
        var index = 0
        override fun hasNext(): Boolean = index < storage.size
        override fun next(): ULong {
            // Reading past the end throws NoSuchElementException, with the failing index as its
            // message.
            if (index >= storage.size) throw NoSuchElementException(index.toString())
            val res = ULong(storage[index++])
            return res
        }
    }
}
