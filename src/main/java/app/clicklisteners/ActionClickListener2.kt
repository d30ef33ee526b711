/*
 * Routes a click to one of several unrelated actions. The listener holds an untyped target and an
 * action number, and onClick casts the target to the type that number expects, so a mismatched
 * pair fails with a ClassCastException at click time. The actions close the crop guide, copy the
 * selected documents, clear the merge name field, open PDF settings from a response dialog,
 * confirm a choice dialog, or pass a debug type to an ad banner listener.
 */
package app.clicklisteners

import analytics.EventLogger
import android.content.Intent
import android.view.View
import app.ui.callback.ChoiceDialog
import app.ui.merge.MergeNameFragment
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.copy.CopyAiFileActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFSettingActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner
import preview.ResponseDialog

class ActionClickListener2(
    val target: Any,
    val actionId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                EventLogger.logEvent("crop", "crop_guide_click")
                //关闭对话框
                (target as CropGuideDialog).dismissAllowingStateLoss()
            }

            1 -> {
                (target as AiDocumentActivity).apply {
                    // When nothing is selected, nothing happens at all, not even leaving select
                    // mode.
                    val count = adapter.selectedCount
                    if (count > 0) {
                        val docList = adapter.getSelectedDocuments()
                        if (docList.isNotEmpty()) {
                            // The file ids go out as an ArrayList, which putExtra carries as a
                            // Serializable under "e_fi". The copy screen's result comes back under
                            // request code 312.
                            val list = ArrayList<Long>()
                            for (item in docList) {
                                list.add(item.fileId)
                            }
                            val intent = Intent(this, CopyAiFileActivity::class.java)
                            intent.putExtra(
                                "e_fi",
                                list
                            )
                            startActivityForResult(
                                intent,
                                312
                            )
                        }
                        // Select mode ends and the list is redrawn even when getSelectedDocuments
                        // came back empty, as long as the selected count was positive.
                        isSelectMode = false
                        refreshSelectionUi(true)
                        EventLogger.logEvent("file_details_select", "file_details_select_copy_click")
                    }
                }
            }

            2 -> {
                (target as MergeNameFragment).inputField?.setText("")
            }

            3 -> {
                (target as ResponseDialog).apply {
                    // The callback's continuation must be a PDFPreviewActivity. Without a callback
                    // or a current document nothing is launched, but the dialog is still closed
                    // afterwards.
                    callback?.also { callback1 ->
                        val callbackTarget = callback1.continuation as PDFPreviewActivity
                        val document = callbackTarget.currentDocument
                        document?.also { document1 ->
                            val docId = document1.docId
                            val intent = Intent(callbackTarget, PDFSettingActivity::class.java)
                            intent.putExtra(
                                "el_adi",
                                docId
                            )
                            // The settings screen is started from the preview activity, not from
                            // the dialog, so its result under 178 goes back to that activity.
                            callbackTarget.startActivityForResult(
                                intent,
                                178
                            )
                        }
                    }
                    dismissAllowingStateLoss()
                }
            }

            4 -> {
                (target as ChoiceDialog).apply {
                    // The listener is told before the dialog is dismissed.
                    listener.onConfirm()
                    dismiss()
                }
            }

            else -> {
                (target as AdManagerBanner).apply {
                    listener?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_STORAGE_PERMISSION)
                }
            }
        }
    }
}
