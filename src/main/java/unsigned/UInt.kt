/*
 * Stores an unsigned 32-bit value in an Int and compares and prints it as unsigned.
 */
package unsigned

@JvmInline
value class UInt(val value: Int) : Comparable<UInt> {

    /**
     * Flipping the sign bit maps unsigned order onto signed order: -1 (4294967295) becomes
     * Int.MAX_VALUE, so it sorts above 1.
     */
    override operator fun compareTo(other: UInt): Int = (value xor Int.MIN_VALUE).compareTo(other.value xor Int.MIN_VALUE)

    override fun toString(): String = value.toLong().and(0xffffffffL).toString()
}
