/*
 * Deletes the sign, filter, crop and raw images of a document, skipping any path that is absent,
 * then clears the document's cached data through cleanAiDocumentCache.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import java.io.File

suspend fun AiFile.deleteAllPicFile(context: Context) {
    val file1 = File(this.getSignImagePath(context))
    if (file1.exists()) file1.delete()
    val file2 = File(this.getFilterImagePath(context))
    if (file2.exists()) file2.delete()
    val file3 = File(this.getCropImagePath(context))
    if (file3.exists()) file3.delete()
    val file4 = File(this.getRawImagePath(context))
    if (file4.exists()) file4.delete()
    cleanAiDocumentCache(this, context)
}
