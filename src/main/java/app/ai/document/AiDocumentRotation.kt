package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import androidx.exifinterface.media.ExifInterface
import app.editdata.CropData
import app.log.ErrorLogger
import app.time.MonotonicClock
import java.io.File

/**
 * Turns a page a quarter: clockwise when [resetEditor] is true (the callers pass the direction
 * there), counter-clockwise otherwise. The raw image's EXIF orientation and the stored crop
 * points turn with it; unless [rotateOnly], the page's edit time is renewed.
 */
fun rotateAiDocumentExif(aiFile: AiFile, context: Context, resetEditor: Boolean, rotateOnly: Boolean) {
    val raw = File(aiFile.getRawImagePath(context))
    if (raw.exists()) {
        try {
            val exif = ExifInterface(raw.absolutePath)
            exif.rotate(if (resetEditor) 90 else -90)
            exif.saveAttributes()
        } catch (e: Exception) {
            ErrorLogger.logError("aidre", e)
        }
    }
    CropData.CropDataUtils.rotatePoints(aiFile, resetEditor)
    if (!rotateOnly) {
        aiFile.lastEditTime = MonotonicClock.nowMillis()
    }
}
