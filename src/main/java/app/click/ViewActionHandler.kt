/*
 * Handles ten callbacks selected by tag. They cover camera tab switching, reading all file rows
 * from the database, saving a note, sharing a watermarked PDF and returning chosen OCR languages.
 * They also cover adding pages from the result screen, dismissing a share dialog, moving selected
 * home documents, offering a debug purchase-error choice and leaving the album preview. act is
 * cast to the type each branch needs, and only tags 0 and 1 read p1. Tag 1 returns the list it
 * builds; every other branch returns Unit.
 */
package app.click

import ai.file.model.AiFile
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.ellelor.DocTypeConverter
import app.melbeno.sync.HomeFragment
import app.data.AppSettings
import app.data.FileDataRepo
import app.debug.ui.DebugSubscribeChoiceListener
import app.editdata.CropData.CropDataUtils
import app.editdata.FilterData.FilterDataUtils
import app.editdata.OcrResult.OcrResultJson
import analytics.EventLogger
import app.iap.IapRepo
import app.ocr2.toLanCode
import app.share.dialog.SharePdfBottomDialog
import document.AiDocumentType
import document.DocTypeMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.AlbumPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.file.note.AiDocumentNoteActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.WatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.SelectOCRLanActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

/**
 * 按 [tag] 分发的回调处理器，[act] 为对应分支所使用的对象。
 */
class ViewActionHandler(
    val act: Any,
    val tag: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (tag) {
        0 -> {
            val panel = act as CameraPanelView
            // 锁定状态或当前类型不允许切换时忽略点击
            if (!panel.batchMode && !DocTypeMapper.isRetake(panel.currentState.actionType)) {
                // When isItFirstCheck is true, the tab UI is switched to the ID card highlight
                // directly and the first-time tip is shown, without calling onIdCardTabClick.
                if (AppSettings.getInstance(panel.context).isItFirstCheck()) {
                    panel.layoutIdTypeFirstTip.visibility = View.VISIBLE
                    panel.tabOcrDotView.visibility = View.INVISIBLE
                    panel.tabOcrTV.setTextColor(panel.unselectedColor)

                    panel.tabDocDotView.visibility = View.INVISIBLE
                    panel.tabDocTV.setTextColor(panel.unselectedColor)

                    panel.tabIdPassportDotView.visibility = View.INVISIBLE
                    panel.tabIdPassportTV.setTextColor(panel.unselectedColor)

                    panel.tabIdCardDotView.visibility = View.VISIBLE
                    panel.tabIdCardTV.setTextColor(panel.selectedColor)

                    // Both ID card overlays are hidden on this path, so only the tip and the tab
                    // highlight change.
                    panel.idCardTypeCoverView.visibility = View.GONE
                    panel.llIDCardSelectedTip.visibility = View.GONE
                } else {
                    val docType = panel.currentState
                    // Clicking while already on either ID card type does nothing, so the tab
                    // switch is not run again.
                    if (docType != AiDocumentType.ID_CARD_ONE_SIDE && docType != AiDocumentType.ID_CARD_TWO_SIDES) {
                        panel.onIdCardTabClick(p1 as View)
                    }
                }
            }
            Unit
        }
        1 -> {
            // p1 must be an open SQLiteConnection. Rows come back newest first by createTime, and
            // the statement is closed in finally even if a lookup or parse throws.
            val connection = p1 as SQLiteConnection
            val statement = connection.prepare("SELECT * FROM t_ai_file ORDER BY createTime DESC")
            try {
                // Column indexes are resolved once, before stepping, so a missing column throws
                // before any row is read.
                val idxId = getColumnIndexOrThrow(statement, "id")
                val idxDirPath = getColumnIndexOrThrow(statement, "dirPath")
                val idxFileName = getColumnIndexOrThrow(statement, "fileName")
                val idxDisplayName = getColumnIndexOrThrow(statement, "displayName")
                val idxCreateTime = getColumnIndexOrThrow(statement, "createTime")
                val idxLastEditTime = getColumnIndexOrThrow(statement, "lastEditTime")
                val idxPageOrder = getColumnIndexOrThrow(statement, "pageOrder")
                val idxNote = getColumnIndexOrThrow(statement, "note")
                val idxCropData = getColumnIndexOrThrow(statement, "cropData")
                val idxFilterData = getColumnIndexOrThrow(statement, "filterData")
                val idxOcrResult = getColumnIndexOrThrow(statement, "ocrResult")
                val idxBs1 = getColumnIndexOrThrow(statement, "bs_1")
                val idxBi1 = getColumnIndexOrThrow(statement, "bi_1")
                val idxBi2 = getColumnIndexOrThrow(statement, "bi_2")
                val idxBi3 = getColumnIndexOrThrow(statement, "bi_3")
                val idxBl1 = getColumnIndexOrThrow(statement, "bl_1")
                val idxBl2 = getColumnIndexOrThrow(statement, "bl_2")
                val idxBl3 = getColumnIndexOrThrow(statement, "bl_3")
                val idxBl4 = getColumnIndexOrThrow(statement, "bl_4")
                val idxBs2 = getColumnIndexOrThrow(statement, "bs_2")
                val idxBs3 = getColumnIndexOrThrow(statement, "bs_3")
                val idxBs4 = getColumnIndexOrThrow(statement, "bs_4")
                val idxBs5 = getColumnIndexOrThrow(statement, "bs_5")
                val idxOtherJson = getColumnIndexOrThrow(statement, "other_json")
                val list = ArrayList<AiFile>()
                while (statement.step()) {
                    val aiFile = AiFile()
                    aiFile.fileId = statement.getLong(idxId)
                    aiFile.dirPath = statement.getText(idxDirPath)
                    aiFile.fileName = statement.getText(idxFileName)
                    aiFile.displayName = statement.getText(idxDisplayName)
                    aiFile.createTime = statement.getLong(idxCreateTime)
                    aiFile.lastEditTime = statement.getLong(idxLastEditTime)
                    // pageOrder and the bi_ columns are read as Long and truncated with toInt, so
                    // values beyond Int range wrap.
                    aiFile.pageOrder = statement.getLong(idxPageOrder).toInt()
                    aiFile.note = statement.getText(idxNote)
                    // Each of the three JSON columns becomes a null field when it is SQL NULL and
                    // is parsed only when it holds text.
                    val cropJson = if (statement.isNull(idxCropData)) null else statement.getText(idxCropData)
                    aiFile.cropData = if (cropJson == null) null else CropDataUtils.parse(cropJson)
                    val filterJson = if (statement.isNull(idxFilterData)) null else statement.getText(idxFilterData)
                    aiFile.filterData = if (filterJson == null) null else FilterDataUtils.parse(filterJson)
                    val ocrJson = if (statement.isNull(idxOcrResult)) null else statement.getText(idxOcrResult)
                    aiFile.ocrResult = if (ocrJson == null) null else OcrResultJson.fromJson(ocrJson)
                    // The bs_1 text is turned into the file type through DocTypeConverter.
                    aiFile.aiFileType = DocTypeConverter.docTypeFromName(statement.getText(idxBs1))
                    aiFile.backupInt1 = statement.getLong(idxBi1).toInt()
                    aiFile.backupInt2 = statement.getLong(idxBi2).toInt()
                    aiFile.backupInt3 = statement.getLong(idxBi3).toInt()
                    aiFile.backupLong1 = statement.getLong(idxBl1)
                    aiFile.backupLong2 = statement.getLong(idxBl2)
                    aiFile.backupLong3 = statement.getLong(idxBl3)
                    aiFile.uploadTimestamp = statement.getLong(idxBl4)
                    aiFile.fileUuid = statement.getText(idxBs2)
                    aiFile.backupResultFileIdStr = statement.getText(idxBs3)
                    aiFile.backupOriginFileIdStr = statement.getText(idxBs4)
                    aiFile.experienceTag = statement.getText(idxBs5)
                    aiFile.otherJson = statement.getText(idxOtherJson)
                    list.add(aiFile)
                }
                // An empty table yields an empty list, not null.
                list
            } finally {
                statement.close()
            }
        }
        2 -> {
            val activity = act as AiDocumentNoteActivity
            val content = activity.editText.text.toString()
            // An empty note is not saved, so clearing the text keeps the stored note; the activity
            // goes back in either case.
            if (content.isNotEmpty() && activity.aiFile != null) {
                val repo = FileDataRepo.getInstance(activity)
                val file = activity.aiFile!!
                file.note = activity.editText.text.toString()
                repo.updateAiFile(file, false)
            }
            activity.onBackPressed()
            Unit
        }
        3 -> {
            val activity = act as WatermarkActivity
            // Sharing runs in a coroutine on the main dispatcher, so this callback returns before
            // sharing finishes.
            activity.launch(Dispatchers.Main) {
                activity.shareWatermarkedPdf()
            }
            Unit
        }
        4 -> {
            val activity = act as SelectOCRLanActivity
            val selected = activity.adapter.getSelectedLanguages()
            // Codes keep the selection's order. The selection itself, not the codes, is saved to
            // settings before the result is set.
            val lanCodes = ArrayList<String>(selected.size)
            for (language in selected) {
                lanCodes.add(language.toLanCode())
            }
            AppSettings.getInstance(activity).setOcrLanguages(selected)
            val intent = Intent()
            intent.putStringArrayListExtra("esl_olc", lanCodes)
            // The result carries the code list under the extra key, and the analytics event is
            // logged after finish is called.
            activity.setResult(231, intent)
            activity.finish()
            EventLogger.log("ocr_result", "ocrresult_langugage_click")
            Unit
        }
        5 -> {
            val activity = act as ResultActivity
            activity.currentDoc?.let {
                // No camera is started without a current document, but the add click is still
                // logged.
                CameraLauncher.startCameraForResult(activity, 601, it.docId)
            }
            EventLogger.log("result", "result_add_click")
            Unit
        }
        6 -> {
            (act as SharePdfBottomDialog).dismiss()
            Unit
        }
        7 -> {
            val fragment = act as HomeFragment
            // The move dialog and its event happen only when at least one folder item is selected.
            if (fragment.getFolderAdapter().getSelectedCount() > 0) {
                fragment.showMoveDocumentsDialog()
                EventLogger.log("home_file", "home_file_select_more")
            }
            Unit
        }
        8 -> {
            val activity = act as DebugSubscribeActivity
            // Outside debug mode nothing is shown.
            if (IapRepo.getInstance(activity).isDebugMode()) {
                // ERROR_CODE_PURCHASE_FAILED
                // ERROR_CODE_PURCHASE_GOOGLE_ERROR
                val arr = arrayOf<CharSequence>(
                    "ERROR_CODE_PURCHASE_FAILED",
                    "ERROR_CODE_PURCHASE_GOOGLE_ERROR"
                )
                val alert = AlertDialog.Builder(activity)
                alert.setTitle("订阅支付选项")
                // Item 0 is preselected, and the choice is handled by DebugSubscribeChoiceListener
                // bound to this activity.
                alert.setSingleChoiceItems(arr, 0, DebugSubscribeChoiceListener(activity))
                alert.create().show()
            }
            Unit
        }
        else -> {
            // Any tag not matched above, negative ones included, ends here. The activity finishes
            // with no disabled check before it.
            val activity = act as AlbumPhotoPreviewActivity
            activity.setResult(2102)
            activity.finish()
            EventLogger.log("import", "imgdetails_back_click")
            Unit
        }
    }
}
