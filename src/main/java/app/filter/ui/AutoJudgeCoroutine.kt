/*
 * Computes and memoizes a classifier score for one file, keyed by its relative path in the
 * adapter's progressByName map. A cached score returns at once; otherwise the file is scaled to a
 * 128×128 bitmap and classified with the model path found for the activity.
 */
package app.filter.ui

import ai.file.model.AiFile
import app.ai.document.scaleAiDocument
import app.log.ErrorLogger
import classifier.findModelPath
import com.lib.classify.SimpleClassifier
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter2

class AutoJudgeCoroutine(
    private val adapter: FilterAdapter2,
    private val item: AiFile,
) {
    suspend fun run(): Float {
        val cached = adapter.progressByName[item.relativePath]
        if (cached != null) return cached

        val bitmap = scaleAiDocument(item, adapter.activity, 128, 128)
        // -1 remains when no model path is found and is cached like a real score; an exception
        // caches 1 instead.
        var score = -1f

        try {
            val tm = findModelPath(adapter.activity)
            if (tm != null) {
                score = SimpleClassifier.classifyBitmap(bitmap, tm)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            score = 1f
            ErrorLogger.logError("tfmde", e)
        }

        adapter.progressByName[item.relativePath] = score
        return score
    }
}
