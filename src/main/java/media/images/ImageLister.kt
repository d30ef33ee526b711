/*
 * Lists device images from the external media store, limited to six image MIME types and sorted
 * newest-modified first, as PhotoItem entries of id, album name and path. A null cursor or an
 * empty result gives an empty list.
 */
package media.images

import media.PhotoItem
import android.annotation.SuppressLint
import android.content.Context
import android.provider.MediaStore

@SuppressLint("InlinedApi")
object ImageLister {

    @JvmStatic
    fun queryImages(context: Context): ArrayList<PhotoItem> {
        val externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            "_id",
            "_data",
            "_display_name",
            "bucket_display_name",
            "_size"
        )
        val selectionArgs = arrayOf(
            "image/jpg",
            "image/jpeg",
            "image/png",
            "image/webp",
            "image/x-ms-bmp",
            "image/vnd.wap.wbmp"
        )
        // Each ? binds to the same-position entry of selectionArgs, so adding a type means adding
        // both a placeholder and an argument.
        val selection =
            "mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=? or mime_type=?"
        val mOrderBy = "date_modified DESC"
        val cursor =
            context.applicationContext.contentResolver.query(externalContentUri, projection, selection, selectionArgs, mOrderBy)
        val mListVideoItems = ArrayList<PhotoItem>()
        if (cursor != null && cursor.moveToFirst()) {
            do {
                val id = cursor.getLong(cursor.getColumnIndex(projection[0]))
                var path = cursor.getString(cursor.getColumnIndex(projection[1]))
                var bucketName = cursor.getString(cursor.getColumnIndex(projection[3]))
                val size = cursor.getLong(cursor.getColumnIndex(projection[4]))
                // Empty files are kept, but without a path
                if (size == 0L) path = ""
                // A null or empty album name becomes Album, so every item carries a non-empty
                // bucket.
                if (bucketName == null || bucketName.isEmpty()) {
                    bucketName = "Album"
                }
                mListVideoItems.add(PhotoItem(id, bucketName, path.toString()))
            } while (cursor.moveToNext())
        }
        // The cursor is closed only when the query returned one, after all rows are read.
        cursor?.close()
        return mListVideoItems
    }
}
