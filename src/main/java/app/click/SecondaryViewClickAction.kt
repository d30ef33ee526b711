/*
 * Dispatches a second set of click actions by kind, casting the untyped target to whatever screen,
 * dialog or view each branch expects. Kind 2 is the only branch that returns a real value, the
 * result of a network policy check for starting a sync task; the others return Unit. Kinds outside
 * 0 to 6 fall to the tools-screen branch.
 */
package app.click

import android.content.Context
import app.melbeno.sync.HomeFragment
import app.dialog.LocationDialog
import app.sync.SyncRunPolicy
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.util4.AnalyticsLogger
import util.openLocationSettings
import document.DocTypeMapper
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraIDCardTypeCoverView
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFSettingActivity
import ui.home.HomeToolsFragment

class SecondaryViewClickAction(
    val target: Any?,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        return when (kind) {
            0 -> {
                val typeCoverView = target as CameraIDCardTypeCoverView
                // The cover's back button is its secondary action.
                typeCoverView.actionListener?.onSecondaryButtonClick()
                // The back event is logged only when the cover's card type maps to an event name.
                val typeName = DocTypeMapper.toShortKey(DocTypeMapper.fromCode(typeCoverView.cardType))
                if (typeName != null) {
                    AnalyticsLogger.instance.logIdCard("IDCard_mode_back_" + typeName)
                }
                Unit
            }
            1 -> {
                val activity = target as AiDocumentActivity
                val document = activity.aiDocument
                // The camera starts only when a document is loaded, but the click is logged either
                // way.
                if (document != null) {
                    CameraActivityLogic.startCamera(activity, 114, document.id)
                }
                AnalyticsLogger.instance.logEvent("file_details", "file_details_camera_click")
                Unit
            }
            // Needs a Context as target and a SyncRunPolicy as input, and checks the policy
            // against the task-start status.
            2 -> NetworkGate.isAllowedByPolicy(target as Context, input as SyncRunPolicy, DriveStatus.TASK_START)
            3 -> {
                (target as PDFPreviewActivity).onCancelSignature("view2")
                Unit
            }
            4 -> {
                (target as PDFSettingActivity).finish()
                Unit
            }
            5 -> {
                AnalyticsLogger.instance.logEvent("location", "location_click")
                val dialog = target as LocationDialog
                // The folder picker opens from the dialog's host activity before the dialog is
                // dismissed.
                openLocationSettings(dialog.activity)
                dialog.dismiss()
                Unit
            }
            6 -> {
                (target as HomeFragment).showCreateFolder()
                Unit
            }
            else -> {
                // The sync screen opens with the arguments "settings" and false, and only when the
                // fragment's activity is a MainActivity; the log is written either way.
                AnalyticsLogger.instance.logTools("tools_click_sync")
                (target as HomeToolsFragment).activity?.let {
                    if (it is MainActivity) SyncHomeActivity.Launcher.start(it, "settings", false)
                }
                Unit
            }
        }
    }
}
