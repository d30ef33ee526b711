/*
 * A function object that takes a DebugSyncListActivity; its only call is DebugPrefs.getInstance,
 * and the result is discarded.
 */
package app.debug.ui

import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugPrefs
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSyncListActivity

class DebugCaseAction : (DebugSyncListActivity) -> Unit {

    override fun invoke(activity: DebugSyncListActivity) {
        DebugPrefs.getInstance(activity)
    }
}
