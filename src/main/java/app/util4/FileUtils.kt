package app.util4

import android.annotation.SuppressLint
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import app.context.FeedbackBaseActivity
import app.log.ErrorLogger

/**
 * Reads the "_data" column of the first matching row. It returns null for an empty cursor, a null
 * cursor or any exception, which is logged, and the cursor is closed in every case.
 */
fun getDataColumn(activity: FeedbackBaseActivity, uri: Uri?,
                  selection: String?, selectionArgs: Array<String>?): String? {

    var cursor: Cursor? = null
    val column = "_data"
    val projection = arrayOf(column)
    try {
        // A null uri throws here and is caught, so the function returns null.
        cursor = activity.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
        if (cursor!= null && cursor.moveToFirst()) {
            val column_index = cursor.getColumnIndexOrThrow(column)
            val path = cursor.getString(column_index)
            return path
        }
    } catch (e: Exception) {
        ErrorLogger.logError("gdc", e)
    }
    finally {
        cursor?.close()
    }
    return null
}






@SuppressLint("NewApi")
fun resolveFilePath(activity: FeedbackBaseActivity, uri: Uri?): String? {
    // Document Uris are matched by provider authority, and all other Uris fall through to the
    // scheme checks.
    if (DocumentsContract.isDocumentUri(activity, uri)) {
        // ExternalStorageProvider
        if ("com.android.externalstorage.documents" == uri?.authority) {
            val docId = DocumentsContract.getDocumentId(uri)
            // A doc id of "primary:Download/a.pdf" gives the type "primary" and the path
            // "Download/a.pdf" under external storage, while other volumes fall through to null.
            val split = docId.split(":".toRegex()).toTypedArray()
            val type = split[0]
            if ("primary".equals(type, ignoreCase = true)) {
                return "file:///" + Environment.getExternalStorageDirectory() + "/" + split[1]
            }
        } else if ("com.android.providers.downloads.documents" == uri?.authority) {
            val id = DocumentsContract.getDocumentId(uri)
            if (!TextUtils.isEmpty(id)) {
                if (id.startsWith("raw:")) {
                    return id.replaceFirst("raw:".toRegex(), "")
                }
                try {
                    val contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
                    return getDataColumn(activity, contentUri, null,
                            null)?.let { "file:///" + it }
                } catch (x: NumberFormatException) {
                }
            }
        } else if ("com.android.providers.media.documents" == uri?.authority) {
            val docId = DocumentsContract.getDocumentId(uri)
            val split = docId.split(":".toRegex()).toTypedArray()
            val type = split[0]
            var contentUri: Uri? = null
            // Types other than image, video or audio leave contentUri null, so getDataColumn
            // returns null.
            when (type) {
                "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }
            val selection = "_id=?"
            // The part after the colon is the row id that the "_id=?" selection matches.
            val selectionArgs = arrayOf(split[1])
            return getDataColumn(activity, contentUri,
                    selection, selectionArgs)?.let { "file:///" + it }
        }
    }
    else if ("content".equals(uri?.scheme, ignoreCase = true)) {
        return getDataColumn(activity, uri, null,
                null)?.let { "file:///" + it }
    } else if ("file".equals(uri?.scheme, ignoreCase = true)) {
        return "file:///" + uri?.path
    }

    return null
}
