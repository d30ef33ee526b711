package ocraction

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.content.Intent
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity

/**
 * The OCR screen's export button: hands the recognized [text] of a page on to the apps that take
 * plain text, named after the page (or its document when the page has no name).
 */
class OcrOptionsAction(val activity: OCRActivity, val text: String) {
    operator fun invoke(document: AiDocument, file: AiFile) {
        val title = if (file.displayName.isEmpty()) document.displayName else file.displayName
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(send, title))
    }
}
