package tools

import app.permission.MediaPermissions
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import ui.home.HomeToolsFragment

/**
 * A permission answer for one of the tools tab's camera tools (1 create new, 2 OCR, 10 ID card,
 * 11 passport). When everything was granted the scan starts again; a refusal is recorded.
 */
class ToolPermissionHandler(
    private val permissions: Array<out String>,
    private val grantResults: IntArray,
    private val toolsTab: HomeToolsFragment,
    private val requestCode: Int
) {
    fun handle(activity: MainActivity) {
        if (MediaPermissions.handlePermissionResult(activity, permissions, grantResults)) {
            toolsTab.btnScan?.performClick()
        }
    }
}
