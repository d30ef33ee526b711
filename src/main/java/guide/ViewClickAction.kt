/*
 * A single function object that runs one of several click handlers chosen by actionType, casting
 * target, and in some cases the argument, to the type that handler expects. The caller must pair
 * each actionType with a matching target, since the casts throw ClassCastException otherwise. Most
 * branches return Unit. Action 4 returns a Boolean, so the same class also serves as a membership
 * predicate.
 */
package guide

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import app.dialog.PathDialog
import app.sync.manifest.Document
import app.util4.AnalyticsLogger
import app.util4.openScanFolderPicker
import app.util4.showDefaultToast
import app.log.ErrorLogger
import app.melbeno.sync.HomeFragment
import app.pdfpreview.SharePdfCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import com.inmobi.ads.InMobiNative
import com.inmobi.media.Hd_2
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncRestoreActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

class ViewClickAction(
    val target: Any,
    val actionType: Int
) : (Any?) -> Any? {

    override fun invoke(it: Any?): Any? {
        return when (actionType) {
            // Dismissal allowing state loss also works after the host's state has been saved.
            0 -> run<Unit> {
                (target as GestureGuideDialog).dismissAllowingStateLoss()
            }
            
            1 -> run<Unit> {
                (target as SyncRestoreActivity).onBackPressed()
            }
            
            2 -> run<Unit> {
                val ocrActivity = target as OCRActivity
                try {
                    val ocrItem = ocrActivity.ocrItem
                    // Manual edits take precedence over detected text; a missing item or result
                    // yields an empty string, which skips the copy.
                    val text = ocrItem?.ocrResult?.let { ocrResult ->
                        ocrResult.manualText ?: ocrResult.detectText
                    } ?: ""
                    if (!text.isBlank()) {
                        AnalyticsLogger.logToolsUse()
                        val currentItem = ocrActivity.ocrItem
                        // The text is read again from the activity's current item before copying.
                        val currentText = currentItem?.ocrResult?.let { ocrResult ->
                            ocrResult.manualText ?: ocrResult.detectText
                        } ?: ""
                        (ocrActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                            .setPrimaryClip(
                                ClipData.newPlainText(ocrActivity.getString(R.string.ts_scan_text), currentText)
                            )
                        ocrActivity.showDefaultToast()
                    }
                } catch (e: Exception) {
                    ErrorLogger.log("occ", e)
                }
                // Saving the result and the analytics event happen whether or not anything was
                // copied or an exception was logged.
                ocrActivity.saveResult()
                AnalyticsLogger.logEvent("ocr_result", "ocrresult_copy_click")
            }
            
            3 -> run<Unit> {
                val pdfPreviewActivity = target as PDFPreviewActivity
                // Sharing runs on the main dispatcher within the activity's lifecycle scope, so it
                // is cancelled if the activity is destroyed; the analytics event is logged without
                // waiting for it.
                pdfPreviewActivity.lifecycleScope.launch(Dispatchers.Main) {
                    SharePdfCoroutine(pdfPreviewActivity).run()
                }
                AnalyticsLogger.logEvent("pdf_preview", "pdf_preview_share_click")
            }
            
            4 -> run<Boolean> {
                // Predicate form: it must be a Document and target a Set; returns whether the set
                // holds that document's uuid.
                val id = it as Document
                (target as Set<*>).contains(id.uuid)
            }
            
            5 -> run {
                Hd_2.d(target as Hd_2, it as InMobiNative)
            }
            
            6 -> run<Unit> {
                AnalyticsLogger.logEvent("result", "path_click")
                val pathDialog = target as PathDialog
                // Opens the folder picker from the dialog's activity before dismissing the dialog.
                pathDialog.activity.openScanFolderPicker()
                pathDialog.dismiss()
            }
            
            7 -> run<Unit> {
                AnalyticsLogger.logEvent("home", "home_more_click")
                val activity = (target as HomeFragment).activity
                (activity as? MainActivity)?.let { mainActivity ->
                    mainActivity.currentTabName = "more"
                    mainActivity.selectTab(MainActivity.TabType.TAB_TOOLS, false)
                }
            }
            
            else -> run<Unit> {
                // Fallback for every other actionType: a custom bottom toast showing the
                // maximum-pages message, raised by margin_large.
                val debugActivity = target as DebugSubscribeActivity
                val toastMessage = debugActivity.getString(R.string.ts_select_maximum_pages)
                val customToast = Toast(debugActivity)
                val view = LayoutInflater.from(debugActivity)
                    .inflate(R.layout.custom_toast_message, null as ViewGroup?, false)
                view.findViewById<AppCompatTextView>(R.id.tv_toast_message).text = toastMessage
                customToast.setView(view)
                customToast.duration = Toast.LENGTH_SHORT
                customToast.setGravity(Gravity.BOTTOM, 0, debugActivity.getResources().getDimension(R.dimen.margin_large).toInt())
                customToast.show()
            }
        }
    }
}
