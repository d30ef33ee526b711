/*
 * Holds the filter screen's background work as suspend lambdas. SaveFilteredPagesTask waits for
 * any crop job and renders each page's filter on the IO dispatcher. It reports percent progress on
 * the main thread and then stores the document. It records pendingAiResultArgs and opens the
 * result screen only if the activity is resumed. LoadDocumentTask only refreshes the title bar and
 * watermark label on the main thread.
 */
package filterkit

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import android.widget.EditText
import android.app.AlertDialog
import ai.file.model.AiFile
import app.ai.document.resizeAiDocumentAsync
import app.bitmap.BitmapUtil
import app.editdata.FilterData
import app.filter.BaseGroupFilter
import app.filter.ui.FilterTypeFactory
import app.mivora.ImageTasks
import app.thumbnail.ThumbnailEntry
import filtertype.FilterType2
import imagefilter.SuperMivoRa
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.path
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import java.io.File
import scan.ScanFlowController

/** The filters the strip offers for an AI group ("A1", "A", or "I" for ID cards). */
object FilterTypes {
    /**
     * The group string is passed to FilterTypeFactory unchanged.
     */
    fun forGroup(group: String): List<FilterType2> = FilterTypeFactory.createFilterTypes(group)
}

/**
 * Done: every page's filter is rendered at full size and written beside the page (filter.jpg) with
 * its filter data; then the result screen opens and this screen closes with result 310.
 */
class SaveFilteredPagesTask(private val activity: FilterActivity, private val animate: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        FilterActivity.showProgress(activity, 0)
        // Waits for a running crop so the pages rendered below include it; a null job skips the
        // wait.
        activity.cropJob?.join()
        val adapter = activity.pagerAdapter
        val files = activity.pageFiles
        withContext(Dispatchers.IO) {
            files.forEachIndexed { index, file ->
                val filter = adapter?.filterOf(file)
                if (filter != null) {
                    // If the source cannot be loaded, no filter image is written, but the page's
                    // filter data is still saved below.
                    val source = file.resizeAiDocumentAsync(activity, null, null)
                    if (source != null) {
                        // SuperMivoRa takes its input through the bitmap property; other filters
                        // take it through setBitmap.
                        if (filter is SuperMivoRa) filter.bitmap = source else filter.setBitmap(source)
                        // If the filter renders nothing, the resized source is written as it is,
                        // at JPEG quality 90.
                        val out = filter.render() ?: source
                        val target = File(file.getFilterImagePath(activity))
                        target.parentFile?.mkdirs()
                        BitmapUtil.toJpg(out, target.absolutePath, 90)
                    }
                    file.filterData = FilterData.from(filter)
                }
                withContext(Dispatchers.Main) {
                    // Percent of pages done. The 2nd of 3 pages gives 2 * 100 / 3 = 66. maxOf
                    // keeps the divisor at least 1.
                    FilterActivity.showProgress(activity, (index + 1) * 100 / maxOf(1, files.size))
                }
            }
        }
        activity.logDoneResult("ok")
        // Without a document type, the save is treated as a new document.
        val type = activity.documentType ?: document.AiDocumentType.TYPE_CREATE_NEW
        // A new document is stored from the capture cache into its folder; pages of an existing
        // document are stored again in place.
        val docId = if (type.actionType == document.ActionType.CREATE_NEW) {
            // The folder id is -1 when the intent has none. A failed save also yields document id
            // -1.
            val folderId = activity.intent.getLongExtra("el_pfi", -1L)
            ScanFlowController.saveDocument(activity, folderId, type, true, null)?.docId ?: -1L
        } else {
            // Uses the intent's document id first, then the source batch's, and otherwise -1.
            val id = activity.intent.getLongExtra("el_adi", activity.sourceBatch?.docId ?: -1L)
            withContext(Dispatchers.IO) { ScanFlowController.updateAiDocument(activity, id, false) }
            id
        }
        // Stored whether or not the screen is resumed.
        activity.pendingAiResultArgs = Triple(docId, true, type)
        // Only a resumed screen opens the result, sets result 310, dismisses the progress dialog
        // and finishes. Otherwise the screen and its progress dialog stay as they are.
        if (activity.resumed) {
            val intent = Intent(activity, ResultActivity::class.java)
            intent.putExtra("ad_rd", docId)
            intent.putExtra("in_ufs", true)
            intent.putExtra("is_doc_t", true)
            intent.putExtra("rs_cadt", type.code)
            activity.paywallAbTest?.let { intent.putExtra("eb_ea", it) }
            intent.putExtra("is_from_camera_temp", activity.fromCameraTemp)
            activity.startActivity(intent)
            activity.setResult(310)
            activity.progressDialog?.dismissDialog()
            activity.finish()
        }
    }
}

/** Reloads the document's title and watermark label after a page change. */
class LoadDocumentTask(private val activity: FilterActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Switches to Main because the task itself does not fix the caller's dispatcher.
        withContext(Dispatchers.Main) {
            activity.updateTitleBar()
            activity.updateWatermarkLabel()
        }
    }
}

