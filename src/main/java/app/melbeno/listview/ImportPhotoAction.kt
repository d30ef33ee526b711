/*
 * Opens the album picker for the tapped MelbeNo's folder, then logs analytics for the tap. It
 * records a camera take, clears the file cache, passes the folder id to
 * SelectPhotoFromAlbumActivity and starts it for a result. Two independent checks then run, and
 * each decides whether its own pair of events is sent.
 */
package app.melbeno.listview

import ai.file.model.MelbeNo
import android.content.Intent
import app.cachefile.CacheFileHelper
import app.ui2.BaseActivity
import app.util4.AnalyticsLogger
import app.util4.CameraTakeHelper
import document.ActionType
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity

class ImportPhotoAction : (BaseActivity, MelbeNo) -> Unit {
    override fun invoke(context: BaseActivity, melbeNo: MelbeNo) {
        CameraTakeHelper.recordCameraTake(context)
        val parentFolderId = melbeNo.folderId

        CacheFileHelper.getInstance(context).clearCache(context)

        val intent = Intent(context, SelectPhotoFromAlbumActivity::class.java)
        intent.putExtra("ei_rc", 1)
        intent.putExtra("ei_ft", 1)
        intent.putExtra("el_pfi", parentFolderId)

        // The result returns to this activity's onActivityResult with request code 1; the launch
        // happens whatever the checks below decide.
        context.startActivityForResult(intent, 1)

        val actionType = ActionType.CREATE_NEW;
        val canCreateFile = CameraTakeHelper.canSaveNewFile(context, actionType)

        if (canCreateFile) {
            AnalyticsLogger.logEvent(
                "docs_new_uv",
                "home_new_import"
            )

            AnalyticsLogger.logEvent(
                "docs_new_uv",
                "docs_new_import"
            )
        }

        if (CameraTakeHelper.canSaveCameraTake(context, actionType)) {
            AnalyticsLogger.logEvent(
                "docs_uv",
                "import_click"
            )

            AnalyticsLogger.logEvent(
                "docs_uv",
                "docs_import"
            )
        }
    }
}
