package app.click

import ai.file.model.AiFile
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import app.cachefile.CacheFileHelper
import app.data.FileDataRepo
import app.editdata.CropData
import app.log.ErrorLogger
import document.AiDocumentType
import document.DocTypeMapper
import edge.EdgeDetector
import jobs.FinishCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraActivity
import vision.docedge.DetectDocEdgeHelper
import vision.docedge.detectDocEdgeInvoker

/**
 * The camera screen's state and work: the capture type, the pages taken so far (the cache
 * document), the background jobs that finish each shot, and what happens when the user is done.
 */
class CameraActivityLogic(val activity: CameraActivity) {

    /** Holds the edge-detection session the camera keeps for auto-crop. */
    class Cache {
        var detector: EdgeDetector? = null
    }

    private var currentType: AiDocumentType =
        DocTypeMapper.fromCode(activity.intent.getIntExtra("ei_ft", AiDocumentType.TYPE_CREATE_NEW.code))

    var documentType: AiDocumentType
        get() = currentType
        @JvmName("updateDocumentType")
        set(value) {
            setDocumentType(value)
        }

    /** True while the screen was opened to pick photos ("eb_is_fa"). */
    var isPicking: Boolean = activity.intent.getBooleanExtra("eb_is_fa", false)
    var retakeOriginType: AiDocumentType? = activity.intent.getIntExtra("ei_oft", 0)
        .takeIf { it != 0 }?.let { DocTypeMapper.fromCode(it) }
    var retakeOriginFolder: Int? = activity.intent.getIntExtra("ei_oai_o", -1).takeIf { it >= 0 }
    val pendingJobs = ArrayList<Job>()
    var cache: Cache? = Cache()

    /** Runs once the screen is in front (onResume), then clears itself. */
    var pendingAction: Runnable? = null
    val pendingRunnable: Runnable? get() = pendingAction

    fun setDocumentType(type: AiDocumentType) {
        currentType = type
    }

    /** The pages taken in this session, oldest first. */
    fun collectSelectedPages(): ArrayList<AiFile> =
        ArrayList(CacheFileHelper.getInstance(activity).currentDocument?.aiFileList ?: ArrayList())

    fun getTakenPageCount(): Int = collectSelectedPages().size

    /**
     * One shot is saved: its raw image is cut to the part the user saw and turned upright in the
     * background; a capture type that takes a fixed number of pages then moves on by itself.
     */
    fun captureOneShot(rect: Rect?, scale: Float?, angle: Float?) {
        // A retake of a cache page (action ordinal 2) shoots into the retake file, not the document.
        val pages = if (documentType.actionType == document.ActionType.RETAKE_FROM_RESULT)
            listOfNotNull(CacheFileHelper.getInstance(activity).retakeFile) else collectSelectedPages()
        val page = pages.lastOrNull()
        if (page != null && rect != null && scale != null && angle != null) {
            val path = page.getRawImagePath(activity)
            val job = activity.launch(Dispatchers.IO) {
                activity.cropAndSaveBitmap(path, rect, scale, angle)
            }
            pendingJobs.add(job)
        }
        val max = documentType.pageCount
        if ((!activity.panelView.batchMode || DocTypeMapper.isRetake(documentType.actionType)) && pages.size >= max) {
            launchPrepareJob()
        }
    }

    fun launchPrepareJob(): Job = activity.launch(Dispatchers.Main) { processPendingPages() }

    /**
     * True when no shot is still being saved. Otherwise waits for them in the background, tells
     * [callback] when all are done and returns false.
     */
    fun waitForJobs(callback: FinishCallback, showLoading: Boolean): Boolean {
        val running = pendingJobs.filter { it.isActive }
        pendingJobs.retainAll(running.toSet())
        if (running.isEmpty()) return true
        activity.launch(Dispatchers.Main) {
            running.joinAll()
            pendingJobs.removeAll(running.toSet())
            callback.allJobDone()
        }
        return false
    }

    /** Auto-crops every taken page before the crop screen opens. */
    suspend fun processingAutoCrop() {
        val helper = DetectDocEdgeHelper()
        for (page in collectSelectedPages()) {
            try {
                val corners = helper.detectDocEdgeInvoker(
                    activity, page.getRawImagePath(activity), page.lastEditTime, page.fileUuid
                )
                CropData.CropDataUtils.setAutoCropPoints(page, ArrayList(corners))
            } catch (e: Exception) {
                ErrorLogger.logError("clpac", e)
            }
        }
    }

    /** Drops the pages of this session that were not saved. */
    fun abandonModify(): Job = activity.launch(Dispatchers.IO) {
        try {
            val helper = CacheFileHelper.getInstance(activity)
            if (!DocTypeMapper.isRetake(documentType.actionType)) helper.clearCache(activity)
            else helper.clearRetakeFile(activity)
        } catch (e: Exception) {
            ErrorLogger.logError("clam", e)
        }
    }

    companion object {
        /** The launcher under the name the screens use, CameraActivityLogic.CameraLauncher. */
        @JvmField
        val CameraLauncher = app.click.CameraLauncher

        @JvmStatic
        fun startCamera(activity: Activity, requestCode: Int, documentId: Long) {
            app.click.CameraLauncher.startCameraForResult(activity, requestCode, documentId)
        }
    }
}

/** Opens the camera screen for a new document, for pages added to a document, or for a retake. */
object CameraLauncher {
    private fun intent(context: Context, type: AiDocumentType, source: Int) =
        Intent(context, CameraActivity::class.java)
            .putExtra("ei_ft", type.code)
            .putExtra("ei_src", source)

    /** The tool grid's scan button: a new document in the root folder. */
    @JvmStatic
    fun startScanCamera(activity: Activity) {
        startPdfCamera(activity, FileDataRepo.getInstance(activity).rootFolder.id, AiDocumentType.TYPE_CREATE_NEW, 1)
    }

    /** A new document of [type] in the folder [folderId]. */
    @JvmStatic
    fun startPdfCamera(context: Context, folderId: Long, type: AiDocumentType, source: Int) {
        val intent = intent(context, type, source).putExtra("el_pfi", folderId)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Pages of [type] for the document [documentId]. */
    @JvmStatic
    fun startCamera(activity: Activity, documentId: Long, type: AiDocumentType, source: Int) {
        activity.startActivity(intent(activity, type, source).putExtra("el_adi", documentId))
    }

    @JvmStatic
    @JvmOverloads
    fun startCameraForResult(
        activity: Activity,
        requestCode: Int,
        documentId: Long,
        type: AiDocumentType? = AiDocumentType.TYPE_ADD_NEW,
        source: Int = 0
    ) {
        activity.startActivityForResult(
            intent(activity, type ?: AiDocumentType.TYPE_ADD_NEW, source).putExtra("el_adi", documentId),
            requestCode
        )
    }
}
