/*
 * Holds the capture type for the photo-picking screen, read from the launching intent, and hands
 * picked paths to AlbumFinishCoroutine, which reads captureType and activity back from this
 * object. Building it clears the shared page cache unless the action is a retake from processing.
 */
package app.album

import app.cachefile.CacheFileHelper
import document.ActionType
import document.AiDocumentType
import document.CaptureMode
import document.DocTypeMapper
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity

class AlbumCaptureState(val activity: SelectPhotoFromAlbumActivity) {

    var captureType: AiDocumentType = AiDocumentType.TYPE_CREATE_NEW

    init {
        // Code 1 is used when the intent has no "ei_ft" extra.
        captureType = DocTypeMapper.fromCode(activity.intent.getIntExtra("ei_ft" ,1))

        if(captureType.actionType != ActionType.RETAKE_FROM_PROCESSING) {
            CacheFileHelper.getInstance(activity).clearCache(activity)
        }
    }

    /** Turns the picked photos into cached pages and moves on (crop, or a result for the caller). */
    suspend fun returnSelectedPaths(paths: ArrayList<String>) {
        AlbumFinishCoroutine(paths, this).finishSelected()
    }

    fun isSingleSided(): Boolean{
        return captureType.captureMode != CaptureMode.ID_CARD && captureType.sides == 1
    }

    fun isMultiPage(): Boolean{
        // Matched by position in AiDocumentType
        val ordinal = captureType.ordinal
        // These ordinals follow the declaration order of AiDocumentType, so reordering that enum
        // changes which types count as multi-page.
        return ordinal == 3 || ordinal == 4 || ordinal == 8 || ordinal == 9
    }

}
