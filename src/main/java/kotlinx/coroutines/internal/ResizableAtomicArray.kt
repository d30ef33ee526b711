package kotlinx.coroutines.internal

import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * Resizable (dynamically allocated) array with volatile elements.
 */
class ResizableAtomicArray<T>(initialLength: Int) {
    @Volatile
    private var _array: AtomicReferenceArray<T?> = AtomicReferenceArray(initialLength)

    val size: Int get() = _array.length()

    /**
     * Reads from one snapshot so the length check and the element come from the same array; an
     * index past the end gives null.
     */
    fun get(index: Int): T? {
        val array = _array // volatile read
        return if (index < array.length()) array[index] else null
    }

    /**
     * Nothing locks here, so only one writer may run at a time.
     */
    fun setSynchronized(index: Int, value: T?) {
        val array = _array // volatile read
        val curSize = array.length()
        if (index < curSize) {
            array[index] = value // volatile write
            return
        }
        // Not enough space in the array -- resize the array
        val newSize = maxOf(index + 1, 2 * curSize)
        val newArray = AtomicReferenceArray<T?>(newSize)
        for (i in 0 until curSize) newArray[i] = array[i]
        newArray[index] = value // new volatile write
        // Published only after copying, so readers see either the old array or the complete new
        // one.
        _array = newArray
    }
}
