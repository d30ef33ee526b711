/*
 * Shares the selected pages of the activity's album, with the current watermark burned in when
 * there is one. Without a watermark the pages are handed to shareHelper unchanged. Otherwise each
 * page is scaled, run through ThumbnailTask on Dispatchers.Default, and saved as a JPEG on a clone
 * made by CacheFileHelper, while a page progress panel tracks the loop. The helper's current
 * document is then shared with the album as its origin.
 */
package app.tasks

import app.ai.document.scaleAiDocumentDefault
import app.bitmap.BitmapUtil
import app.clicklisteners.PageIndicatorBaseDialog
import app.cachefile.CacheFileHelper
import app.util4.AnalyticsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import app.thumbnail.ThumbnailTask
import java.io.File

class SharePdfCoroutine(private val activity: WatermarkActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val album = activity.album ?: return
        // Nothing is shared without an album or any selected pages.
        if (activity.selectedFiles.isEmpty()) return
        val adapter = activity.adapter
        val entry = if (adapter != null) {
            val wd = adapter.watermarkData
            if (wd != null) {
                val txt = wd.text
                // An empty text means no watermark, but a null text keeps the entry.
                if (txt != null && txt.length == 0) null else adapter.watermarkData
            } else adapter.watermarkData
        } else null
        // With no watermark, no copies are made and the original selection is shared directly.
        if (entry == null) {
            activity.shareHelper.initDocuments(album, activity.selectedFiles, false, null)
            AnalyticsLogger.logShare("share_click_from_sign")
            return
        }
        val size = activity.selectedFiles.size
        // The panel is created once and reused on later shares.
        if (activity.watermarkPanel == null) activity.watermarkPanel = PageIndicatorBaseDialog()
        activity.watermarkPanel?.showWithPages(activity.supportFragmentManager, size)
        // Registers album with the same singleton that clones pages in the loop and supplies
        // currentDocument afterwards.
        CacheFileHelper.getInstance(activity).setAiDocument(activity, album)
        for (i in 0 until activity.selectedFiles.size) {
            activity.watermarkPanel?.setPageProgress(i, activity.selectedFiles.size)
            val file = activity.selectedFiles[i]
            val scaledPage = scaleAiDocumentDefault(file, activity, null)
            // The image work runs on Dispatchers.Default while this coroutine waits for the
            // processed bitmap.
            val processed = withContext(Dispatchers.Default, ThumbnailTask(scaledPage, entry))
            val create = CacheFileHelper.getInstance(activity)
            val c = create.cloneAiFile(activity.selectedFiles[i])
            File(c.getFilePath(activity)).apply { if (!exists()) mkdirs() }
            // Each page is saved as a JPEG at quality 90 to the clone's sign image path, after the
            // path from getFilePath has been created if it was missing.
            BitmapUtil.toJpg(processed, c.getSignImagePath(activity), 90)
        }
        activity.watermarkPanel?.dismissAllowingStateLoss()
        val currentDocument = CacheFileHelper.getInstance(activity).currentDocument
        // If the helper has no current document, the panel closes but nothing is shared.
        if (currentDocument != null) {
            activity.shareHelper.setDocument(currentDocument, originDoc = album)
            AnalyticsLogger.logShare("share_click_from_sign")
        }
    }
}
