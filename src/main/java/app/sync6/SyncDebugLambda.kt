/*
 * Function values for the debug screens: one applies rd.u_2.w to a document's pages, and the other
 * builds, prepares and shows the sync-enable bottom sheet.
 */
package app.sync6

import app.sync.manifest.Document
import app.sync12.SyncEnableDialog
import app.ui2.BaseBottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSyncListActivity

val documentPages = { doc: Document -> rd.u_2.w(doc.pages) }

val showSyncEnableDialog: DebugSyncListActivity.() -> Unit = {
    val dialog: BaseBottomSheetDialog = SyncEnableDialog(this, null)
    dialog.prepare()
    dialog.show()
}
