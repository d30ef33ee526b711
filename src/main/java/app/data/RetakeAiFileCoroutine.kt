/*
 * Replaces an AiFile's image content with another file's. It clears crop and OCR data, stamps a
 * new edit time and deletes the old pictures on the IO dispatcher. Then it copies crop, filter,
 * processing path and rotation from the target, and copies the raw image when one exists.
 */
package app.data

import ai.file.model.AiFile
import app.ai.document.deleteAllPicFile
import app.language.FileUtils
import app.time.MonotonicClock
import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class RetakeAiFileCoroutine(
    private val sourceFile: AiFile,
    private val context: Context,
    private val targetFile: AiFile
) {
    suspend fun run() {
        sourceFile.cropData = null
        sourceFile.ocrResult = null
        sourceFile.lastEditTime = MonotonicClock.nowMillis()
        withContext(Dispatchers.IO) {
            sourceFile.deleteAllPicFile(context)
        }
        // withContext suspends until deletion finishes, so the copied settings and image are never
        // removed by it.
        sourceFile.cropData = targetFile.cropData
        sourceFile.filterData = targetFile.filterData
        sourceFile.processingPicPath = targetFile.processingPicPath
        sourceFile.processingRotateDegree = targetFile.processingRotateDegree
        if (targetFile.hasRawImage(context)) {
            // The destination directory is created if missing so the raw-image copy has somewhere
            // to land.
            File(sourceFile.getFilePath(context)).takeIf { !it.exists() }?.mkdirs()
            FileUtils.copyFile(
                targetFile.getRawImagePath(context),
                sourceFile.getRawImagePath(context)
            )
        }
    }
}
