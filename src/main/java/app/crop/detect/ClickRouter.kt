/*
 * Routes click callbacks from many screens through one function object. The kind value picks a
 * branch, and both target and the clicked argument are cast to the types that branch expects, so a
 * mismatched kind and target fails with a ClassCastException at the cast. Most branches call a
 * single method on the host screen and several then log an event. The restore branch launches work
 * on the fragment's view lifecycle scope, and the new-folder branch builds a naming dialog. Any
 * kind outside 0 to 8 dismisses a NewSyncGuideDialog.
 */
package app.crop.detect

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import app.melbeno.listview.NewFolderInputHandler
import app.melbeno.sync.HomeFragment
import analytics.EventLogger
import app.dialog.PathDialog
import app.sync.SyncManager
import app.sync.network.DriveStatus
import app.sync.network.NetworkGate
import app.sync12.NewNameInputDialog
import app.sync12.NewSyncGuideDialog
import app.ui2.BaseActivity
import app.util4.showToast
import app.util4.openScanFolderPicker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncRestoreActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import restore.RestoreItem
import restore.RestoreListFragment

/**
 * Xử lý sự kiện nhấn dùng chung cho nhiều màn hình, chọn nhánh theo [kind].
 */
class ClickRouter(val target: Any, val kind: Int) : (Any) -> Unit {
    override fun invoke(view: Any) {
        when (kind) {
            0 -> { // Crop lùi
                val clickedView = view as View
                val cropActivity = target as CropActivity
                cropActivity.handleExit()
                EventLogger.logEvent("crop", "crop_back_click")
            }
            1 -> { // Công tắc Auto Restore
                val switchView = view as View
                val activity = target as SyncRestoreActivity
                val theSwitch = activity.swAutoRestore
                // Toggles the switch by passing the inverse of its current checked state.
                theSwitch.setChecked(!theSwitch.isChecked, true, false)
            }
            2 -> { // Nhấn vào mục Restore
                val restoreItem = view as RestoreItem
                val fragment = target as RestoreListFragment
                val currentActivity = fragment.activity as? BaseActivity
                currentActivity?.let { baseActivity ->
                    if (!SyncManager.hasEnoughStorage(baseActivity)) {
                        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                            SyncManager.startRestore(baseActivity, restoreItem)
                        }
                    } else if (!NetworkGate.isActiveNetworkAllowed(baseActivity, DriveStatus.RESTORE_UI)) {
                        // Reached when the network gate rejects the active network for the
                        // RESTORE_UI context; the user only gets a toast.
                        val warningMsg = fragment.getString(R.string.msg_warning_internet)
                        baseActivity.showToast(warningMsg)
                    } else {
                        // Shows progress 0 on the row keyed by restoreItem.id before the restore
                        // work begins.
                        fragment.fileAdapter.updateProgress(0, restoreItem.id)
                        fragment.viewLifecycleOwner.lifecycleScope.launch {
                            // The restore runs on the IO dispatcher, and the coroutine then
                            // resumes on the lifecycle scope's dispatcher to handle the returned
                            // status.
                            val status = withContext(Dispatchers.IO) { SyncManager.startRestore(baseActivity, restoreItem) }
                            // The status is applied only if the fragment is still visible and
                            // attached, because the user may have left the screen while the
                            // restore was running.
                            if (fragment.isVisible && !fragment.isDetached) {
                                fragment.processStartRestoreResult(status, restoreItem, baseActivity)
                            }
                        }
                    }
                }
            }
            3 -> { // Watermark -> Back
                val view = view as ImageView
                val editWatermarkActivity = target as EditWatermarkActivity
                editWatermarkActivity.finish()
            }
            4 -> { // Kết quả OCR -> Xong
                val view = view as View
                val ocrActivity = target as OCRActivity
                // saveAndTransport runs on the main dispatcher with the activity's job as parent,
                // so cancelling that job also cancels the save.
                ocrActivity.launch(Dispatchers.Main + ocrActivity.job) { ocrActivity.saveAndTransport() }
                EventLogger.logEvent("ocr_result", "ocrresult_done_click")
            }
            5 -> { // Preview PDF -> mở watermark
                val view = view as View
                val pdfPreviewActivity = target as PDFPreviewActivity
                pdfPreviewActivity.openWatermark()
                EventLogger.logEvent("pdf_preview", "pdf_preview_anti_click")
            }
            6 -> { // result home
                val view = view as View
                val resultActivity = target as ResultActivity
                val intent = Intent(resultActivity, MainActivity::class.java).apply {
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and
                    // removes the activities above it, instead of stacking a new instance.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                resultActivity.startActivity(intent)
                EventLogger.logEvent("result", "result_home_click")
            }
            7 -> { // Mở thư mục lưu trong PathDialog
                val textView = view as AppCompatTextView
                EventLogger.logEvent("result", "path_click")
                val pathDialog = target as PathDialog
                // Opens the folder picker from the dialog's host activity, then closes the dialog.
                pathDialog.activity.openScanFolderPicker()
                pathDialog.dismiss()
            }

            8 -> { // Tạo thư mục mới
                val clickedView = view as View
                val fragment = target as HomeFragment
                val baseActivity = fragment.getBaseActivity()
                // Without a base activity no dialog is shown, but the create-folder event below is
                // logged in every case.
                baseActivity?.let { activity ->
                    val defaultFolder = fragment.getRootFolder(activity)
                    val handler = NewFolderInputHandler(activity, fragment)
                    val folderNames = ArrayList<String>()
                    // Copies the display names of the root folder's current entries, in order and
                    // with duplicates kept, so the dialog can be given them as existingNames.
                    val iterator = defaultFolder.melbeNoList.iterator()
                    while (iterator.hasNext()) {
                        folderNames.add(iterator.next().displayName)
                    }
                    // The input handler is wired as the listener before the dialog is shown on the
                    // parent fragment manager.
                    NewNameInputDialog().apply {
                        listener = handler
                        existingNames = folderNames
                    }.showDialog(fragment.parentFragmentManager)
                }
                EventLogger.logEvent("home", "home_create_folder_click")
            }
            else -> {
                val clickedView = view as View
                val dialog = target as NewSyncGuideDialog
                // dismissAllowingStateLoss lets the dismiss proceed even after the host's instance
                // state has been saved.
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
