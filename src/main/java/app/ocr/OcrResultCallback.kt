/*
 * Given an AI document and one of its files, loads the activity's shared share helper with that
 * single file and the OCR text, then opens the text share sheet built on that helper.
 */
package app.ocr

import ai.file.model.AiDocument
import ai.file.model.AiFile
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import app.share.dialog.ShareTextBottomDialog

class OcrResultCallback(
    val activity: OCRActivity,
    val content: String
) : Function2<AiDocument, AiFile, Unit> {
    override fun invoke(
        parentAiDocument: AiDocument,
        aiFile: AiFile
    ) {
        val loader = activity.shareHelper
        // The reset comes first so values from an earlier share do not carry into this one.
        loader.reset()
        loader.currentDocument = parentAiDocument
        val list = ArrayList<AiFile>()
        list.add(aiFile)
        loader.aiFileList = list
        // Fall back to the parent document's name when the file has none
        loader.fileName = (if (aiFile.displayName.length == 0) parentAiDocument.displayName else aiFile.displayName) + ".txt"
        loader.text = content
        val dialog = ShareTextBottomDialog(loader.activity, loader)
        dialog.setup()
        dialog.show()
    }
}
