package ui.home

import androidx.fragment.app.FragmentActivity

/**
 * Merge, split and compress work on documents picked in the file list, so these tools hand over
 * to the file tab in selection mode.
 */
fun openFileTabForSelection(activity: FragmentActivity) {
    val main = activity as? pdf.scanner.scannerapp.free.pdfscanner.MainActivity ?: return
    main.selectTab(pdf.scanner.scannerapp.free.pdfscanner.MainActivity.TabType.TAB_FILE, false)
    // Selection starts as the list's select button starts it; the picked documents' bar then
    // leads on (share and size for compress, more -> merge documents).
    main.fileTab?.setSelectionMode(true, true)
}

fun startCompressPdfActivity(activity: FragmentActivity) {
    openFileTabForSelection(activity)
}

/** Word, Excel and PowerPoint start from a text-recognition scan into the root folder. */
fun startWordCamera(activity: FragmentActivity) {
    startTextScanCamera(activity)
}

fun startExcelCamera(activity: FragmentActivity) {
    startTextScanCamera(activity)
}

fun startPptxCamera(activity: FragmentActivity) {
    startTextScanCamera(activity)
}

private fun startTextScanCamera(activity: FragmentActivity) {
    val rootId = app.data.FileDataRepo.getInstance(activity).rootFolder.id
    app.click.CameraLauncher.startPdfCamera(activity, rootId, document.AiDocumentType.TYPE_CREATE_NEW_OCR, 116)
}
