/*
 * Returns the h property of the given data as the mapped result.
 */
package app.mapper

import Be.u_2
import Y3.m_2

public class FieldMapper : Mapper<u_2, Any> {
    override fun map(data: u_2, record: m_2): Any? {
        return data.h
    }
}
