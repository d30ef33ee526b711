/*
 * Writes a perspective-corrected crop of the scaled document to the given file as a quality-75
 * JPEG. The crop points are scaled to that bitmap's width and height.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import app.bitmap.BitmapUtil
import app.editdata.CropData
import app.log.ErrorLogger
import com.lib.cp.Cp
import java.io.File

suspend fun AiFile.createTempCropFile(context: Context, file: File) {
    val scaledDocument = scaleAiDocument(this, context, null, null)
    val cropPointsValues = CropData.CropDataUtils.getScaledCropPoints(this, scaledDocument.getWidth(), scaledDocument.getHeight())
    // The last two corners are passed to Cp in swapped order
    val originalOrder = arrayOf(
        cropPointsValues.get(0),
        cropPointsValues.get(1),
        cropPointsValues.get(3),
        cropPointsValues.get(2)
    )

    // A RuntimeException from Cp.a keeps the uncropped bitmap. Any other Exception falls back to
    // BitmapUtil.perspectiveCorrect, using the points in their unswapped order.
    val correctedDocument = try {
        Cp.a(scaledDocument, originalOrder)
    } catch (e: RuntimeException) {
        ErrorLogger.logError("aftrcifg", e)
        scaledDocument
    } catch (ex: Exception) {
        ErrorLogger.logError("ccpficp", ex)
        BitmapUtil.perspectiveCorrect(scaledDocument, cropPointsValues)
    }
    val path = file.getAbsolutePath()
    BitmapUtil.toJpg(correctedDocument, path, 75)
}
