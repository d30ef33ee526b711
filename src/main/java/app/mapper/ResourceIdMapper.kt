/*
 * Turns a resource id into an android.resource Uri under the context's own package, or returns
 * null when the id has no resource entry.
 */
package app.mapper

import Y3.m_2
import android.content.res.Resources
import android.net.Uri

public class ResourceIdMapper : Mapper<Int, Any> {
    override fun map(data: Int, record: m_2): Any? {
        val context = record.a
        val id = data
        try {
            if (context.resources.getResourceEntryName(id) != null) {
                return Uri.parse("android.resource://${context.packageName}/$id")
            }
        } catch (_: Resources.NotFoundException) {
        }
        return null
    }
}
