/*
 * Shares one empty map with size 0, no keys and no values.
 */
package compose.lambda

object EmptyLongObjectMap {
    val EMPTY = LongObjectMap<Any?>(
        0, LongArray(0), arrayOf()
    )
}
