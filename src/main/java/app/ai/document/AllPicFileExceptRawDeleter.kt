/*
 * Deletes the sign, filter and crop images but keeps the raw copy, so a later createRawFile call
 * returns early without copying again.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import java.io.File

fun AiFile.deleteAllPicFileExceptRaw(context: Context) {
    val file1 = File(this.getSignImagePath(context))
    if (file1.exists()) file1.delete()
    val file2 = File(this.getFilterImagePath(context))
    if (file2.exists()) file2.delete()
    val file3 = File(this.getCropImagePath(context))
    if (file3.exists()) file3.delete()
}
