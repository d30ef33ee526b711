package app.mapper

import Y3.m_2

/**
 * A null result means this mapper does not handle the input.
 */
interface Mapper<T : Any, V : Any> {
    /** Map [data] to another value. */
    fun map(data: T, record: m_2): V?
}
