/*
 * Suspend extension that ends the OCR screen's edit according to flowType. Flow 1 saves a new OCR
 * document and flow 2 updates an existing one, each behind a dimmed dialog and each with its own
 * result code. Flows 4 and 5 remove ocrItem from the repository, and every other value just
 * finishes the activity.
 */
package app.ocr

import app.cachefile.CacheFlags
import app.data.FileDataRepo
import document.AiDocumentType
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import app.clicklisteners.DimmedDialog
import scan.ScanFlowController

suspend fun OCRActivity.saveEditResultCoroutine() {
    when (this.flowType) {
        1 -> {
            // The dialog is created once and kept in progressDialog4, so later saves reuse it.
            if (this.progressDialog4 == null) {
                this.progressDialog4 = DimmedDialog()
            }
            this.progressDialog4?.showDialog(this.getSupportFragmentManager())
            ScanFlowController.pendingSave = true
            // A missing extra yields 0, which is passed on unchanged.
            val pathID = this.intent.getLongExtra("el_pai", 0L)
            ScanFlowController.saveDocument(
                this,
                pathID,
                AiDocumentType.TYPE_CREATE_NEW_OCR,
                false,
                this.saveOption
            )
            // Dismissed only after saveDocument returns, so the dialog stays up for the whole save
            // call.
            this.progressDialog4?.safeDismiss()
            // Result 311 here and 313 in flow 2 let the caller tell a new save from an update.
            this.setResult(311)
            this.finish()
        }

        2 -> {
            if (this.progressDialog4 == null) {
                this.progressDialog4 = DimmedDialog()
            }
            this.progressDialog4?.showDialog(this.getSupportFragmentManager())
            val pathID2 = this.intent.getLongExtra("el_adi", 0L)
            ScanFlowController.updateAiDocument(this, pathID2, true)
            this.progressDialog4?.safeDismiss()
            this.setResult(313)
            this.finish()
        }

        4 -> {
            // Nothing is removed when ocrItem is null, but the screen still finishes.
            this.ocrItem?.let { FileDataRepo.getInstance(this).removeFile(it, false) }
            // Only flow 4 marks the cache dirty, while flow 5 removes the item without doing so.
            CacheFlags.getInstance().dirty = true
            this.finish()
        }

        5 -> {
            this.ocrItem?.let { FileDataRepo.getInstance(this).removeFile(it, false) }
            this.finish()
        }

        else -> this.finish()
    }
}
