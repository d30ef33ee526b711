/*
 * Routes a single-argument callback to one of eleven small actions chosen by kind, with target
 * cast to whatever object that action works on. invoke rejects a null argument, and handle selects
 * the branch. Every branch except kind 5 returns Unit. Kind 5 is a predicate rather than a click:
 * it returns whether a Folder's uuid is in the target set. Kind 1 reverses the usual roles, taking
 * the message from target and the activity from the argument.
 */
package app.click

import app.util4.AnalyticsLogger
import android.view.View
import app.ads2.BaseStatusBarActivity
import document.AiDocumentType
import app.drive.dialog.SyncBackupDialog
import app.melbeno.sync.HomeFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import analytics.EventLogger
import note.NoteDialog
import app.ocr.OcrFailDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.file.note.AiDocumentNoteActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity
import app.share.dialog.SharePdfBottomDialog
import app.sync.manifest.Folder
import app.toast.ToastHelper

// Shared click callback; [kind] selects which action runs on [target].
class ViewClickHandler(
    val target: Any,
    val kind: Int
) : Function1<Any?, Any> {

    private fun onSavedImageClick(it: Any) {
        // Forwards to the panel listener's preview callback. Nothing happens when no listener is
        // set.
        val listener = (this.target as CameraPanelView).listener
        if (listener != null) {
            listener.onPreviewViewClick()
        }
    }

    private fun showActivityToast(it: Any) {
        // Target holds the message text and the argument is the activity, so both casts fail if
        // the two are swapped. The 3 is passed straight to showToast.
        val baseActivity = it as BaseStatusBarActivity
        ToastHelper.showToast(baseActivity, 3, this.target as String)
    }

    private fun onSyncBackupCancel(it: Any) {
        val dialog = this.target as SyncBackupDialog
        // Cloud backup is turned off through the listener's activity only when a listener exists.
        // The dialog is dismissed either way.
        val listener = dialog.listener
        if (listener != null) {
            listener.activity.setCloudBackupEnabled(false)
        }
        dialog.dismiss()
    }

    private fun onNoteOpenClick(it: Any) {
        val noteDialog = this.target as NoteDialog
        // Dismissal comes before the null check, so a dialog without a file still closes.
        noteDialog.dismiss()
        val aiFile = noteDialog.aiFile
        if (aiFile != null) {
            AiDocumentNoteActivity.Launcher.start(noteDialog.activity, aiFile)
        }
    }

    private fun onOcrFailDialogClose(it: Any) {
        val dialog = this.target as OcrFailDialog
        dialog.dismiss()
    }

    private fun isFolderSelected(it: Any): Boolean {
        // For example, a target of {"a","b"} and a folder with uuid "b" gives true, while uuid "c"
        // gives false.
        val folder = it as Folder
        val selectedFolderIds = this.target as Set<*>
        val uuid = folder.uuid
        return selectedFolderIds.contains(uuid)
    }

    private fun onSaveLocalClick(it: Any) {
        ResultActivity.shareWithPermission(this.target as ResultActivity, 1)
        EventLogger.logEvent("result", "result_savelocal_click")
    }

    private fun onSharePdfClick(it: Any) {
        val dialog = this.target as SharePdfBottomDialog
        val sharePdfHelper = dialog.sharePDFHelper
        // pendingSubscription is cleared before the size dialog is requested.
        sharePdfHelper.pendingSubscription = null
        // When called on the main thread the block is dispatched, so the dismiss below runs before
        // showSelectPDFFileSizeDialog.
        sharePdfHelper.scope.launch(Dispatchers.Main) {
            sharePdfHelper.showSelectPDFFileSizeDialog(true)
        }
        dialog.dismiss()
        AnalyticsLogger.logShare("share_pdf_click")
    }

    private fun onSignatureClean(it: Any) {
        val addSignatureActivity = this.target as AddSignatureActivity
        // Clearing the pad also hides both the undo and redo views.
        addSignatureActivity.signaturePad.clear()
        (addSignatureActivity.ivUndo.value as View).visibility = View.GONE
        (addSignatureActivity.ivRedo.value as View).visibility = View.GONE
        AnalyticsLogger.logSignature("addsignature_clean")
    }

    private fun onIdCardClick(it: Any) {
        EventLogger.logEvent("home", "home_idcard_click")
        val homeFragment = this.target as HomeFragment
        // The ID card action starts only while the fragment is attached to an activity. The
        // first-time prompt is shown regardless.
        if (homeFragment.activity != null) {
            homeFragment.startFileAction(AiDocumentType.ID_CARD)
        }
        homeFragment.showFirstTimePrompt()
    }

    private fun onSelectAllIconClick(it: Any) {
        (this.target as SelectPhotoFromAlbumActivity).toggleSelectAll()
    }

    private fun handle(it: Any): Any? {
        // Kinds 0 to 9 each have a branch. Any other value toggles select-all.
        when (this.kind) {
            0 -> { onSavedImageClick(it); return Unit }
            1 -> { showActivityToast(it); return Unit }
            2 -> { onSyncBackupCancel(it); return Unit }
            3 -> { onNoteOpenClick(it); return Unit }
            4 -> { onOcrFailDialogClose(it); return Unit }
            5 -> { return isFolderSelected(it) }
            6 -> { onSaveLocalClick(it); return Unit }
            7 -> { onSharePdfClick(it); return Unit }
            8 -> { onSignatureClean(it); return Unit }
            9 -> { onIdCardClick(it); return Unit }
            else -> { onSelectAllIconClick(it); return Unit }
        }
    }

    override fun invoke(p1: Any?): Any {
        // Null throws at p1!!. The result is Unit or, for kind 5, a Boolean, so the second !!
        // never fails.
        return handle(p1!!)!!
    }
}
