/*
 * Turns an android.resource Uri that names a resource by type and entry into one that names it by
 * numeric id. Any other Uri gives null.
 */
package app.mapper

import Y3.m_2
import android.net.Uri

public class AndroidResourceMapper : Mapper<Uri, Any> {
    override fun map(data: Uri, record: m_2): Any? {
        return if (data.scheme == "android.resource" &&
            data.authority != null && !data.authority.isNullOrBlank() &&
            data.pathSegments.size == 2
        ) {
            val context = record.a
            val packageName = data.authority.orEmpty()
            val resources = context.packageManager.getResourcesForApplication(packageName)
            val type = data.pathSegments[0]
            val entry = data.pathSegments[1]
            val resId = resources.getIdentifier(entry, type, packageName)

            check(resId != 0) { "Invalid android.resource URI: $data" }

            Uri.parse("android.resource://$packageName/$resId")
        } else {
            null
        }
    }
}
