package uri

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/** Builds the text a photo row shows for a picked Uri: its display name, else its last path part. */
class UriTextBuilder {
    var context: Context? = null
    var photoUri: Uri? = null

    fun build(): String? {
        val uri = photoUri ?: return null
        val ctx = context
        if (ctx != null) {
            ctx.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val name = cursor.getString(0)
                    if (!name.isNullOrEmpty()) return name
                }
            }
        }
        return uri.lastPathSegment
    }
}
