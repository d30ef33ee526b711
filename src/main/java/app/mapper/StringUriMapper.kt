/*
 * Parses any string into a Uri with androidx toUri and never returns null.
 */
package app.mapper

import Y3.m_2
import androidx.core.net.toUri

public class StringUriMapper : Mapper<String, Any> {
    override fun map(data: String, record: m_2): Any? {
        return data.toUri()
    }
}
