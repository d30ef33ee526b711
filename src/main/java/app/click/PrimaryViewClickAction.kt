/*
 * Runs one of several unrelated click or callback actions, chosen by kind, against an untyped
 * target. Each branch casts target, and for some kinds input, to the type it needs, so a
 * mismatched pairing throws ClassCastException. Kind 1 reads every row of t_ai_file from the given
 * SQLite connection into AiFile objects and returns the list. Kind 5 returns the result of its
 * call, and the rest return Unit after calling into an activity, fragment or view, often logging
 * an analytics event. Any kind outside 0 to 8 falls to the tools-screen branch.
 */
package app.click

import ai.file.model.AiFile
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import app.ellelor.AiFileDaoImpl2
import app.editdata.CropData.CropDataUtils
import app.editdata.FilterData.FilterDataUtils
import app.editdata.OcrResult.OcrResultJson
import app.util4.AnalyticsLogger
import com.inmobi.media.Hd_2
import com.inmobi.ads.InMobiNative
import com.moloco.sdk.internal.publisher.j0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraIDCardTypeCoverView
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.PDFPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import files.FileListFragment
import app.melbeno.sync.HomeFragment
import ui.home.HomeToolsFragment

/**
 * target and kind are fixed at construction; only kinds 1, 4 and 5 read the input passed to
 * invoke.
 */
class PrimaryViewClickAction(
    val target: Any?,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        return when (kind) {
            // The loading state is shown before the secondary button callback fires, and the
            // callback is skipped when no listener is set.
            0 -> {
                val coverView = target as CameraIDCardTypeCoverView
                coverView.showLoading()
                coverView.actionListener?.onSecondaryButtonClick()
                Unit
            }
            1 -> {
                // loads every ai file, newest first
                val connection = input as SQLiteConnection
                val statement = connection.prepare("SELECT * FROM t_ai_file ORDER BY createTime DESC")
                try {
                    // All column indexes are resolved by name before any row is read, so a missing
                    // column throws before the list is built.
                    val idIndex = getColumnIndexOrThrow(statement, "id")
                    val dirPathIndex = getColumnIndexOrThrow(statement, "dirPath")
                    val fileNameIndex = getColumnIndexOrThrow(statement, "fileName")
                    val displayNameIndex = getColumnIndexOrThrow(statement, "displayName")
                    val createTimeIndex = getColumnIndexOrThrow(statement, "createTime")
                    val lastEditTimeIndex = getColumnIndexOrThrow(statement, "lastEditTime")
                    val pageOrderIndex = getColumnIndexOrThrow(statement, "pageOrder")
                    val noteIndex = getColumnIndexOrThrow(statement, "note")
                    val cropDataIndex = getColumnIndexOrThrow(statement, "cropData")
                    val filterDataIndex = getColumnIndexOrThrow(statement, "filterData")
                    val ocrResultIndex = getColumnIndexOrThrow(statement, "ocrResult")
                    val bs1Index = getColumnIndexOrThrow(statement, "bs_1")
                    val bi1Index = getColumnIndexOrThrow(statement, "bi_1")
                    val bi2Index = getColumnIndexOrThrow(statement, "bi_2")
                    val bi3Index = getColumnIndexOrThrow(statement, "bi_3")
                    val bl1Index = getColumnIndexOrThrow(statement, "bl_1")
                    val bl2Index = getColumnIndexOrThrow(statement, "bl_2")
                    val bl3Index = getColumnIndexOrThrow(statement, "bl_3")
                    val bl4Index = getColumnIndexOrThrow(statement, "bl_4")
                    val bs2Index = getColumnIndexOrThrow(statement, "bs_2")
                    val bs3Index = getColumnIndexOrThrow(statement, "bs_3")
                    val bs4Index = getColumnIndexOrThrow(statement, "bs_4")
                    val bs5Index = getColumnIndexOrThrow(statement, "bs_5")
                    val otherJsonIndex = getColumnIndexOrThrow(statement, "other_json")
                    val list = ArrayList<AiFile>()
                    // Here target must be the DAO; only its typeConverters are used, and only for
                    // bs_1.
                    val dao = target as AiFileDaoImpl2
                    while (statement.step()) {
                        val aiFile = AiFile()
                        aiFile.fileId = statement.getLong(idIndex)
                        aiFile.dirPath = statement.getText(dirPathIndex)
                        aiFile.fileName = statement.getText(fileNameIndex)
                        aiFile.displayName = statement.getText(displayNameIndex)
                        aiFile.createTime = statement.getLong(createTimeIndex)
                        aiFile.lastEditTime = statement.getLong(lastEditTimeIndex)
                        // pageOrder and the bi_ columns are read as 64-bit values and narrowed
                        // with toInt, which keeps only the low 32 bits.
                        aiFile.pageOrder = statement.getLong(pageOrderIndex).toInt()
                        aiFile.note = statement.getText(noteIndex)
                        // Each JSON column is parsed only when non-null; a NULL cropData,
                        // filterData or ocrResult leaves the field null and skips the parser.
                        val cropText = if (statement.isNull(cropDataIndex)) null else statement.getText(cropDataIndex)
                        aiFile.cropData = if (cropText == null) null else CropDataUtils.parse(cropText)
                        val filterText = if (statement.isNull(filterDataIndex)) null else statement.getText(filterDataIndex)
                        aiFile.filterData = if (filterText == null) null else FilterDataUtils.parse(filterText)
                        val ocrText = if (statement.isNull(ocrResultIndex)) null else statement.getText(ocrResultIndex)
                        aiFile.ocrResult = if (ocrText == null) null else OcrResultJson.fromJson(ocrText)
                        // Only bs_1 (the page kind) passes through the DAO converter; the other bs_
                        // columns are stored as read.
                        aiFile.aiFileType = dao.typeConverters.docTypeFromName(statement.getText(bs1Index))
                        aiFile.backupInt1 = statement.getLong(bi1Index).toInt()
                        aiFile.backupInt2 = statement.getLong(bi2Index).toInt()
                        aiFile.backupInt3 = statement.getLong(bi3Index).toInt()
                        aiFile.backupLong1 = statement.getLong(bl1Index)
                        aiFile.backupLong2 = statement.getLong(bl2Index)
                        aiFile.backupLong3 = statement.getLong(bl3Index)
                        // Fields are matched to columns by name, so the backup columns map to the
                        // fields set here, e.g. bl_4 to uploadTimestamp and bs_2 to fileUuid.
                        aiFile.uploadTimestamp = statement.getLong(bl4Index)
                        aiFile.fileUuid = statement.getText(bs2Index)
                        aiFile.backupResultFileIdStr = statement.getText(bs3Index)
                        aiFile.backupOriginFileIdStr = statement.getText(bs4Index)
                        aiFile.experienceTag = statement.getText(bs5Index)
                        aiFile.otherJson = statement.getText(otherJsonIndex)
                        list.add(aiFile)
                    }
                    // The list is the result of the try block, and finally closes the statement on
                    // success and on any exception, including a missing column.
                    list
                } finally {
                    statement.close()
                }
            }
            2 -> {
                (target as AiDocumentActivity).showBatchMode()
                AnalyticsLogger.instance.logEvent("file_details", "file_batch")
                Unit
            }
            3 -> {
                (target as PDFPreviewActivity).onBackPressed()
                Unit
            }
            4 -> {
                (target as j0_2).a(input as c_2)
                Unit
            }
            // Unlike the other branches, this one returns what the static call returns, not Unit.
            5 -> Hd_2.g(target as Hd_2, input as InMobiNative)
            6 -> {
                (target as HomeFragment).openFileSearch()
                AnalyticsLogger.instance.logEvent("home", "home_search_click")
                Unit
            }
            7 -> {
                (target as ShareSubscribeActivity).onBackPressed()
                Unit
            }
            // The listener is told first when one is set; the ad is shown either way.
            8 -> {
                val fragment = target as FileListFragment
                fragment.listener?.onClose()
                fragment.showAd()
                Unit
            }
            else -> {
                // The click is always logged, but the file list opens only when the fragment is
                // attached to a MainActivity.
                AnalyticsLogger.instance.logTools("tools_click_files")
                val launchFileList = LaunchFileList()
                (target as HomeToolsFragment).activity?.let {
                    if (it is MainActivity) launchFileList.invoke(it)
                }
                Unit
            }
        }
    }
}
