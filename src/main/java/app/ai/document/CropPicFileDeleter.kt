/*
 * Deletes only the crop image and leaves the sign, filter and raw images in place.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import java.io.File

suspend fun AiFile.deleteCropPicFile(context: Context) {
    val cropFile = File(this.getCropImagePath(context))
    if (cropFile.exists()) cropFile.delete()
}
