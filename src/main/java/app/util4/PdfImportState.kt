/*
 * Holds import flags shared across the app. Builds a document name for an imported file that does
 * not clash with any document already in the target folder.
 */
package app.util4

import ai.file.model.MelbeNo
import android.content.Context
import importer.ImportSource
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.language.FileUtils
import java.io.File

object PdfImportState {
    var enabled = false
    /**
     * Set true by TempImportPdfJob.execute while it copies, and false before its onEnd call.
     * listener is the ImportSource that execute notifies.
     */
    var importing = false
    var showPreview = true
    var cancelled = false
    var listener: ImportSource? = null
    
    fun getUniqueFileName(cacheFile: File, context: Context, folder: MelbeNo): String {
        val originalName = cacheFile.name
        
        val baseName = when {
            // This literal is the name TempImportPdfJob.cacheFileName uses when the source has no
            // usable name. This literal, a missing dot, a leading dot as in .pdf, or a stem not
            // validated as 1 all give the documents label plus today's date.
            originalName.isEmpty() || "fjarwkjuygnkyasfaghiwe" == originalName -> {
                context.getString(R.string.documents) + "_" + DateUtils.getTodayDateString()
            }
            else -> {
                val dotIndex = originalName.lastIndexOf(".")
                when {
                    dotIndex <= 0 -> {
                        context.getString(R.string.documents) + "_" + DateUtils.getTodayDateString()
                    }
                    FileUtils.validateFileName(originalName.substring(0, dotIndex)) != 1 -> {
                        context.getString(R.string.documents) + "_" + DateUtils.getTodayDateString()
                    }
                    else -> {
                        originalName.substring(0, dotIndex)
                    }
                }
            }
        }
        
        // With n documents, at most n candidates can be taken, so a free one is found. For
        // example, report.pdf with report and report(1) present gives report(2).
        val maxDuplicates = folder.aiDocumentList.size + 2
        
        // append "(n)" until the name is not used by a document in the folder
        for (i in 0..maxDuplicates) {
            val suffix = if (i == 0) "" else "(" + i + ")"
            val candidateName = baseName + suffix
            val exists = folder.aiDocumentList.any { document ->
                document.displayName == candidateName
            }
            if (!exists) {
                return candidateName
            }
        }
        return baseName
    }
}
