/*
 * Keeps long keys in ascending order with values in a parallel array, and indexOf finds them by
 * binary search. put never changes this instance. It builds a new map that drops entries whose
 * value is null and inserts the new pair at its sorted place. Lookups therefore depend on the keys
 * staying sorted and on size not exceeding the array lengths.
 */
package compose.lambda

class LongObjectMap<T>(
    val size: Int,
    val keys: LongArray,
    val values: Array<T>,
) {
    // Binary search over the first [size] keys; a negative result means the key is absent.
    fun indexOf(key: Long): Int {
        var high = size - 1
        // Sizes 0 and 1 are answered directly. With one key, a match gives 0, a smaller stored key
        // gives -1 (insert at 0) and a larger one gives -2 (insert at 1).
        when (high) {
            -1 -> return -1
            0 -> return when {
                keys[0] == key -> 0
                keys[0] > key -> -1
                else -> -2
            }
        }
        var low = 0
        while (low <= high) {
            // Using ushr keeps the midpoint non-negative even if low + high overflows Int.
            val mid = (low + high) ushr 1
            val diff = keys[mid] - key
            when {
                diff < 0L -> low = mid + 1
                diff > 0L -> high = mid - 1
                else -> return mid
            }
        }
        // This encodes the insertion point. For keys [10, 20, 30] and key 25, low ends at 2, so
        // the result is -3.
        return -(low + 1)
    }

    // Returns a copy holding the non-null entries plus the new one, ordered by key.
    fun put(key: Long, obj: T): LongObjectMap<T> {
        // Every non-null value is counted, and the new map needs that many slots plus one for the
        // new pair.
        var nonNullCount = 0
        for (value in values) {
            if (value != null) {
                nonNullCount++
            }
        }
        val newSize = nonNullCount + 1
        val newKeys = LongArray(newSize)
        @Suppress("UNCHECKED_CAST")
        val newVals = arrayOfNulls<Any>(newSize) as Array<T>

        when {
            // With no surviving entries, the new pair is the only content.
            newSize <= 1 -> {
                newKeys[0] = key
                newVals[0] = obj
            }

            else -> {
                var from = 0
                var to = 0
                val dstSize = size
                val k = keys
                val v = values

                // Surviving entries are copied until the first stored key greater than the new
                // one; the new pair goes there and the loop stops, leaving `from` on that uncopied
                // key. For keys [10, 30] and key 20, 10 goes to index 0 and 20 to index 1.
                while (to < newSize && from < dstSize) {
                    if (k[from] > key) {
                        newKeys[to] = key
                        newVals[to] = obj
                        ++to
                        break
                    }
                    v[from]?.let {
                        newKeys[to] = k[from]
                        newVals[to] = it
                        ++to
                    }
                    ++from
                }
                when {
                    // Reaching the end means no stored key was greater, so the new pair goes last,
                    // at index nonNullCount.
                    from == dstSize -> {
                        newKeys[nonNullCount] = key
                        newVals[nonNullCount] = obj
                    }

                    else -> {
                        // The remaining non-null entries are copied after the inserted pair; in
                        // the example, 30 lands at index 2.
                        while (to < newSize) {
                            v[from]?.let {
                                newKeys[to] = k[from]
                                newVals[to] = it
                                ++to
                            }
                            ++from
                        }
                    }
                }
            }
        }
        return LongObjectMap(newSize, newKeys, newVals)
    }
}
