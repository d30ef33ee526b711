package app.batch.adapter

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import app.ai.document.createFilterFile
import app.cachefile.CacheFileHelper
import app.data.FileDataRepo
import app.thumbnail.ThumbnailEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import java.io.File
import java.io.FileOutputStream

/**
 * Writes batch edit back into [document]: each edited cache page replaces the document's page of
 * the same file name (image files, crop and filter data), the chosen filter is rendered, the
 * watermark [renderer] (when set) is drawn on the result, and the page row is stored. Returns the
 * document, or null when there is no cache document to save.
 */
internal suspend fun RestoreRecord(
    activity: BatchEditAiDocumentActivity,
    host: BatchEditAiDocumentActivity,
    renderer: ThumbnailEntry?,
    document: AiDocument
): AiDocument? {
    val repo = FileDataRepo.getInstance(activity)
    val pages = CacheFileHelper.getInstance(activity).currentDocument?.aiFileList?.toList() ?: return null
    val filter = host.fileAdapter.processor
    pages.forEachIndexed { index, page ->
        val target = document.aiFileList.firstOrNull { it.fileName == page.fileName } ?: return@forEachIndexed
        withContext(Dispatchers.IO) {
            val source = File(page.getFilePath(activity))
            if (source.exists()) {
                source.copyRecursively(File(target.getFilePath(activity)), overwrite = true)
            }
            target.cropData = page.cropData
            target.filterData = page.filterData
            if (filter != null) {
                createFilterFile(target, activity, false, filter, false)
            }
            if (renderer != null) {
                drawWatermark(target, activity, renderer)
            }
            repo.updateAiFile(target, false)
        }
        activity.getSecondaryDialog()?.setPageProgress(index + 1, pages.size)
    }
    return document
}

/** Draws the watermark over the page's shown image (filter result, else crop, else raw photo). */
private fun drawWatermark(page: AiFile, context: Context, renderer: ThumbnailEntry) {
    val path = when {
        page.hasFilterImage(context) -> page.getFilterImagePath(context)
        page.hasCropImage(context) -> page.getCropImagePath(context)
        else -> page.getRawImagePath(context)
    }
    val decoded = BitmapFactory.decodeFile(path) ?: return
    val bitmap = if (decoded.isMutable) decoded else decoded.copy(Bitmap.Config.ARGB_8888, true)
    ThumbnailEntry.WatermarkRenderer.draw(Canvas(bitmap), renderer)
    FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
}
