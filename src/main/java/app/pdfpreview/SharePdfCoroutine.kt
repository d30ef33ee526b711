/*
 * Shares the checked pages of the activity's current document and returns early if there is none.
 * With no watermark and no signatures it passes the original files to the share helper. Otherwise
 * it shows a progress dialog and renders every page through PageBitmapCoroutine. Each page is
 * saved as a JPEG in a cloned cache file, and only the clones of checked pages are shared.
 */
package app.pdfpreview

import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.ai.document.scaleAiDocumentDefault
import app.bitmap.BitmapUtil
import app.cachefile.CacheFileHelper
import app.clicklisteners.PageIndicatorBaseDialog
import app.util4.AnalyticsLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity

class SharePdfCoroutine(val activity: PDFPreviewActivity) {

    suspend fun run() {
        val doc: AiDocument = activity.currentDocument ?: return
        val adapter: PdfPreviewAdapter? = activity.pageAdapter

        // Without a watermark or signatures the selected pages are shared as they are
        val unmodified = adapter?.watermark == null && activity.signPositionsByDoc.isEmpty()
        if (unmodified) {
            val picked = ArrayList<AiFile>()
            val total = doc.getResolvedAiFiles().size
            for (i in 0 until total) {
                // A null adapter, or a checked list shorter than the document, counts as
                // unchecked.
                if (adapter != null && adapter.checked.getOrElse(i) { false }) {
                    picked.add(doc.aiFileList.get(i))
                }
            }
            activity.shareHelper.setSharedDocument(doc, null, picked, true)
            AnalyticsLogger.logShare("share_click_from_pdf")
            return
        }

        // The adapter's orientation overrides the document's own setting.
        val mode = adapter?.orientation ?: doc.pdfPageOrientationType
        val paper = doc.pdfPageSizeType
        val stamp = adapter?.watermark

        val docFiles = doc.getResolvedAiFiles()
        val count = docFiles.size

        if (activity.sharedHelper == null) {
            // The dialog is created once and reused across later shares.
            activity.sharedHelper = PageIndicatorBaseDialog()
        }
        activity.sharedHelper?.showWithPages(activity.supportFragmentManager, count)

        // This runs before the per-page cloneAiFile calls, and the helper's currentDocument is
        // read after the loop as the document to share.
        CacheFileHelper.getInstance(activity).setAiDocument(activity, doc)

        val picked = ArrayList<AiFile>()
        for (i in 0 until count) {
            activity.sharedHelper?.setPageProgress(i, docFiles.size)

            val currentAdapter = activity.pageAdapter
            // The checked flag turns on the margin band in rendering and also decides whether the
            // clone is shared.
            val signed = currentAdapter != null &&
                i >= 0 && i < currentAdapter.checked.size &&
                currentAdapter.checked[i]

            val aiFile = activity.aiFileList.get(i)
            val base = scaleAiDocumentDefault(aiFile, activity, null)

            val fileId = docFiles.get(i).fileId
            val inks = activity.signPositionsByDoc[fileId]

            // Only the rendering moves to Dispatchers.Default; the file writes run in the caller's
            // context.
            val rendered = withContext(Dispatchers.Default) {
                PageBitmapCoroutine(base, mode, paper, signed, inks, stamp).render()
            }

            val spread = CacheFileHelper.getInstance(activity).cloneAiFile(activity.aiFileList.get(i))
            val dir = File(spread.getFilePath(activity))
            if (!dir.exists()) dir.mkdirs()

            BitmapUtil.toJpg(rendered, spread.getSignImagePath(activity), 90)

            // Every page is rendered and written, but only checked pages are added.
            if (signed) {
                picked.add(spread)
            }
        }

        activity.sharedHelper?.dismissAllowingStateLoss()

        val fresh = CacheFileHelper.getInstance(activity).currentDocument
        // If the helper holds no current document, nothing is shared and no event is logged.
        if (fresh != null) {
            activity.shareHelper.setSharedDocument(fresh, doc, picked, false)
            AnalyticsLogger.logShare("share_click_from_pdf")
        }
    }
}
