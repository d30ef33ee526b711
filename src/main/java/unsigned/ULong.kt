/*
 * Stores an unsigned 64-bit value in a Long and compares and prints it as unsigned.
 */
package unsigned

@JvmInline
value class ULong(val value: Long) : Comparable<ULong> {
    /**
     * Same sign-bit flip as for 32 bits: -1L (2^64-1) maps to Long.MAX_VALUE and sorts above every
     * smaller value.
     */
    override operator fun compareTo(other: ULong): Int =
        (value xor Long.MIN_VALUE).compareTo(other.value xor Long.MIN_VALUE)

    override fun toString(): String = java.lang.Long.toUnsignedString(value.toLong(), 10)
}
