/*
 * Completes the crop step. It may first swap the page list for a retaken file, then clears
 * outdated AI caches and, in progress mode, builds crop files page by page behind a page-count
 * dialog. Finally it either opens FilterActivity, runs OCR, or sets a result code and finishes.
 * The activity's pages, docType, entryType, intent extras and processingDialog are read and
 * changed throughout, so the branches further down see whatever page list the first section left.
 */
package app.crop.detect

import app.ai.document.CreateCropFileCoroutine
import app.ai.document.cleanAiDocumentCache
import app.mivora.NetTaskRegistry
import app.cachefile.CacheFileHelper
import app.clicklisteners.PageIndicatorBaseDialog
import app.data.FileDataRepo
import app.task.AddNewItemTask
import document.ActionType
import document.AiDocumentType
import document.CaptureMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import java.io.File

class FinishCropTask(private val activity: CropActivity) {

    suspend fun execute() {
        activity.refreshPreview()

        // Retake from OCR result: reload the retaken file
        if (activity.docType === AiDocumentType.TYPE_RETAKE_FROM_RESULT_OCR) {
            val adi = activity.intent.getLongExtra("el_adi", 0L)
            // AddNewItemTask is the suspend block run on the IO dispatcher. It completes before
            // the file is looked up by el_afi.
            withContext(
                Dispatchers.IO,
                AddNewItemTask(activity, adi, false)
            )
            val afi = activity.intent.getLongExtra("el_afi", 0L)
            val aiFile = FileDataRepo.getInstance(activity).findFileById(afi)
            if (aiFile != null) {
                // The page list is replaced only when the file is found. Otherwise the existing
                // pages stay.
                activity.pages.clear()
                activity.pages.add(aiFile)
            }
        } else if (activity.docType === AiDocumentType.TYPE_RETAKE_CACHE_FROM_FILTER) {
            val cacheName = activity.intent.getStringExtra("es_afrp")
            if (cacheName != null) {
                val afile = CacheFileHelper.getInstance(activity).findAiFileByPath(cacheName)
                val page = activity.getCurrentPage()
                if (page != null) {
                    val originalFile = File(page.getRawImagePath(activity))
                    // The move and list replacement need both the cached file and the current
                    // page's raw image on disk. If either is missing, the pages are left
                    // unchanged.
                    if (afile != null && originalFile.exists()) {
                        FileDataRepo.getInstance(activity).moveFile(activity, afile, page)
                        activity.pages.clear()
                        activity.pages.add(afile)
                    }
                }
            }
        }

        // Show progress dialog if needed
        val needProgress = (activity.pages.size == 1
                || activity.docType?.captureMode == CaptureMode.OCR
                || activity.entryType == 109
                || activity.entryType == 108)

        // A single page, OCR capture, or entry type 108 or 109 enables both the dialog and
        // crop-file creation below. For example, three non-OCR pages with another entry type get
        // neither.
        if (needProgress) {
            val pageCount = activity.pages.size
            // An existing dialog on the activity is reused. A new one is created only when none is
            // stored.
            if (activity.processingDialog == null) {
                activity.processingDialog = PageIndicatorBaseDialog()
            }
            activity.processingDialog?.showWithPages(activity.supportFragmentManager, pageCount)
        }

        // Prepare crop files for all pages
        val total = activity.pages.size
        for (i in 0 until total) {
            val page = activity.pages[i]
            // The modification flag decides whether the cache is cleared and is also passed on to
            // CreateCropFileCoroutine.
            val isModified = activity.isPageChanged(page)

            val relativePath = page.getRelativePath()
            val checkCount = activity.pageCheckCounts[relativePath] ?: 0
            val task = NetTaskRegistry.getTask(relativePath)
            // Re-detection needs a check count not divisible by 4, plus a registered task without
            // a cached file. For example, count 3 with such a task re-detects. Count 4 or 0, or a
            // missing entry, does not.
            val needReDetect = checkCount % 4 != 0
                    && task != null
                    && !task.hasCachedFile()

            // Both modified and re-detect pages lose the registry task for their path and the
            // page's AI cache before any crop file is built.
            if (isModified || needReDetect) {
                // Ensure cache has no old data
                NetTaskRegistry.cancelTask(page.getRelativePath())
                page.cleanAiDocumentCache(activity)
            }

            // Without progress mode the loop only clears caches and creates no crop files.
            if (needProgress) {
                // The index shown is 1-based, so the second of three pages shows 2 of 3.
                activity.processingDialog?.setPageProgress(i + 1, activity.pages.size)
                // CreateCropFileCoroutine is the block run on the Default dispatcher. Pages are
                // processed one after another.
                withContext(
                    Dispatchers.Default,
                    CreateCropFileCoroutine(page, activity, isModified)
                )
            }
        }

        // Navigate to next activity based on mode
        when {
            // OCR capture is tested first, so an OCR document never reaches the action-type
            // branches.
            activity.docType?.captureMode == CaptureMode.OCR -> {
                val page = activity.getCurrentPage()
                if (page != null) {
                    activity.ocrAiFilePic(page)
                }
            }
            activity.docType?.actionType === ActionType.CREATE_NEW -> {
                // Here a missing el_pfi defaults to 0.
                val pdi = activity.intent.getLongExtra("el_pfi", 0L)
                FilterActivity.startForPage(
                    activity, 112, pdi,
                    activity.docType!!, activity.showEntryPreview, activity.abTestFlag, 8
                )
            }
            activity.docType?.actionType === ActionType.ADD_NEW -> {
                val adi = activity.intent.getLongExtra("el_adi", 0L)
                val ifr = activity.intent.getBooleanExtra("eb_ifr", false)
                val ssArg = 8
                FilterActivity.startForAiDocument(
                    activity, 112, adi,
                    ifr, activity.docType!!, ssArg
                )
            }
            activity.docType === AiDocumentType.TYPE_RETAKE_FROM_FILE_LIST -> {
                val adi = activity.intent.getLongExtra("el_adi", 0L)
                val afi = activity.intent.getLongExtra("el_afi", 0L)
                FilterActivity.startForAiFile(
                    activity, adi,
                    afi, activity.docType!!
                )
            }
            activity.docType === AiDocumentType.TYPE_RETAKE_FROM_RESULT_OCR -> {
                // Retake and entry-type flows set a distinct result code and finish instead of
                // opening FilterActivity.
                activity.setResult(314)
                activity.finish()
            }
            activity.docType === AiDocumentType.TYPE_RETAKE_CACHE_FROM_FILTER -> {
                activity.setResult(317)
                activity.finish()
            }
            else -> {
                // Any other entry type matches no case. Nothing navigates, but the snapshot and
                // dismissal still run.
                when (activity.entryType) {
                    108 -> {
                        activity.setResult(318)
                        activity.finish()
                    }
                    109 -> {
                        activity.setResult(319)
                        activity.finish()
                    }
                }
            }
        }

        // This runs after navigation has started or finish() has been called, and it records the
        // page list as it now stands, including any replacement above.
        activity.snapshotPages()
        // The dismissal uses the same condition as the show, so no dialog is closed when none was
        // shown here.
        if (needProgress) {
            activity.processingDialog?.dismissAllowingStateLoss()
        }
    }
}
