/*
 * Records the chosen PDF size, then either opens the subscription screen or, on the main
 * dispatcher, writes PDFs and hands them on for local saving. With a current document and its
 * aiFileList it writes one PDF; otherwise it writes one PDF per entry of aiDocumentList. Each PDF
 * is built by PdfCreator on the IO dispatcher, and its progress callbacks hop back to the main
 * dispatcher to update helper.dataSource. Once all PDFs exist, it logs the share event, starts
 * SaveToPublicDirectory in GlobalScope and dismisses through dataSource.
 */
package share

import app.data.AppSettings
import app.data.FileDataRepo
import app.pdf.PdfCreator
import iap.BadgeType
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdfexport.sizedialog.FileSizeDialog
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import pagesetup.CompressionLevel
import app.pdf.progress.ProgressListener
import java.io.File

/**
 * Stores the chosen PDF size and either opens the subscription screen or writes the PDF files for local saving.
 */
internal class SaveLocalPdfSizeSelectionCallback(private val helper: SharePdfHelper) : FileSizeDialog.SizeSelectListener {
    /**
     * The size must be stored in helper before the PDF work below, because PdfCreator takes its
     * quality from helper.selectedSizeType, not from this parameter.
     */
    override fun onSelected(pdfFileSizeType: CompressionLevel, iapSubType: BadgeType) {
        helper.selectedSizeType = pdfFileSizeType
        AppSettings.getInstance(helper.activity)
            .setFileSize(pdfFileSizeType)
        when (iapSubType) {
            BadgeType.SUBSCRIBE -> {
                // SUBSCRIBE opens the subscription screen with request code 5836 instead of writing
                // any PDF.
                ShareSubscribeActivity.ShareSubscribeLauncher.launch(helper.activity, 5836)
            }

            // REMOVE_AD and FREE lead to the same output here, since premiumUser comes from
            // helper.isSubscribed and not from the badge.
            BadgeType.REMOVE_AD,
            BadgeType.FREE -> {
                // Each withContext below suspends this coroutine until its PDF is written, so
                // documents are processed one after another and files is complete before saving
                // starts.
                helper.activity.launch(Dispatchers.Main) {
                    val files: ArrayList<File> = ArrayList()
                    val currentDocument = helper.currentDocument
                    val dataSource = helper.dataSource
                    val aiFileList = helper.aiFileList
                    // The single-document path needs both values; if either is null, control goes
                    // to the aiDocumentList branch.
                    if (currentDocument != null && aiFileList != null) {
                        var size: Int = aiFileList.size

                        dataSource.onItemClicked(size)

                        // The size is read again after onItemClicked and only sets the capacity of
                        // aiFiles, which gets one display path per page.
                        size = aiFileList.size
                        val aiFiles = ArrayList<String>(size)
                        for (ai in aiFileList) {
                            aiFiles.add(ai.getDisplayPath(helper.activity))
                        }
                        // AI Files
                        val activity = helper.activity
                        // The output is named after the document, so displayName "Receipt" gives
                        // "Receipt.pdf", created through FileDataRepo's share location.
                        val pdfFile: File = activity.let { context -> FileDataRepo.getInstance(context).createFileInShare(context, "${currentDocument.displayName}.pdf") }
                        // PdfCreator runs on the IO dispatcher, so each update is relaunched on
                        // the main dispatcher before it reaches dataSource.
                        val progressListener = object : ProgressListener {
                            override fun onProgress(current: Int, max: Int) {
                                helper.activity.launch(Dispatchers.Main) {
                                    helper.dataSource.onItemMoved(current, max)
                                }

                            }
                        }
                        val overlays: ArrayList<String> = ArrayList()
                        // Overlays stay empty unless showSaveOption is set. When it is set,
                        // convertedFiles are used if present; only when they are null or empty are
                        // the page display paths reused, so overlays then match images.
                        if (helper.showSaveOption) {
                            val convertedFiles = helper.convertedFiles
                            if (convertedFiles.isNullOrEmpty().not()) {
                                overlays.addAll(convertedFiles ?: ArrayList())
                            } else {
                                val already = helper.aiFileList
                                if (already.isNullOrEmpty().not()) {
                                    already?.let {
                                        for (ai in already) {
                                            overlays.add(ai.getDisplayPath(helper.activity))
                                        }
                                    }
                                }
                            }
                        }
                        withContext(Dispatchers.IO) {
                            PdfCreator(
                                context = helper.activity,
                                premiumUser = helper.isSubscribed,
                                images = aiFiles,
                                proListener = progressListener,
                                overlays = overlays,
                                pdfPageOrientationType = currentDocument.pdfPageOrientationType,
                                pdfPageSizeType = currentDocument.pdfPageSizeType,
                                showSuggestions = helper.showSuggestion,
                                quality = helper.selectedSizeType,
                                outPath = pdfFile.absolutePath
                            ).invoke()
                        }
                        files.add(pdfFile)
                    } else {
                        // Taken when currentDocument or aiFileList is null. If aiDocumentList is
                        // also null or empty, nothing is written and files stays empty, yet the
                        // saving and dismiss steps below still run.
                        val aiDocumentList = helper.aiDocumentList
                        if (aiDocumentList.isNullOrEmpty().not()) {
                            // IntRef lets the progress listeners, which run in separate
                            // coroutines, share and change these counters. currentProgress holds
                            // the page total over all documents, and totalProgress counts
                            // callbacks across all documents.
                            var currentProgress = Ref.IntRef()
                            var totalProgress = Ref.IntRef()
                            aiDocumentList?.let {
                                for (document in aiDocumentList) {
                                    currentProgress.element += document.aiFileList.size
                                }
                            }
                            // Documents with 3 and 2 pages give 5 here.
                            dataSource.onItemClicked(currentProgress.element)
                            val length: Int = aiDocumentList?.size ?: 0
                            for (i in 0 until length) {
                                val document = aiDocumentList?.get(i)
                                // AI Files
                                val aiFiles = ArrayList<String>(document?.aiFileList?.size ?: 0)
                                // Page images come from resolvedAiFiles, while the capacity above
                                // and the overlays below use aiFileList. With no resolvedAiFiles,
                                // the PDF gets no images.
                                document?.resolvedAiFiles?.let {
                                    val already = document.resolvedAiFiles
                                    for (ai in already ?: ArrayList()) {
                                        aiFiles.add(ai.getDisplayPath(helper.activity))
                                    }
                                }

                                val activity = helper.activity
                                val pdfFile: File = activity.let { context -> FileDataRepo.getInstance(context).createFileInShare(context, "${document?.displayName}.pdf") }
                                val progressListener = object : ProgressListener {
                                    override fun onProgress(current: Int, max: Int) {
                                        helper.activity.launch(Dispatchers.Main) {
                                            // Each callback adds one, whatever current and max
                                            // PdfCreator passes. With 5 pages in total, the
                                            // reported pairs are 1/5, 2/5 and onward.
                                            totalProgress.element = totalProgress.element + 1
                                            helper.dataSource.onItemMoved(totalProgress.element, currentProgress.element)

                                        }

                                    }
                                }
                                val overlays: ArrayList<String> = ArrayList()
                                // Here convertedFiles are not considered. Overlays are the
                                // document's own page paths, or empty when showSaveOption is off.
                                if (helper.showSaveOption) {
                                    val already = document?.aiFileList
                                    already?.let {
                                        for (ai in already) {
                                            overlays.add(ai.getDisplayPath(helper.activity))
                                        }
                                    }
                                }
                                withContext(Dispatchers.IO) {
                                    PdfCreator(
                                        context = helper.activity,
                                        images = aiFiles,
                                        proListener = progressListener,
                                        overlays = overlays,
                                        pdfPageOrientationType = document!!.pdfPageOrientationType,
                                        pdfPageSizeType = document.pdfPageSizeType,
                                        showSuggestions = helper.showSuggestion,
                                        premiumUser = helper.isSubscribed,
                                        quality = helper.selectedSizeType,
                                        outPath = pdfFile.absolutePath
                                    ).invoke()
                                }
                                files.add(pdfFile)
                            }
                        }
                    }
                    helper.logShareEvent()
                    // isReady is read on the main dispatcher and passed by value, so
                    // SaveToPublicDirectory uses the state from before its launch.
                    val isReady = helper.isReady
                    // GlobalScope runs the save apart from the activity's scope, and the dismiss
                    // below does not wait for it to finish.
                    GlobalScope.launch(Dispatchers.IO) {
                        SaveToPublicDirectory(helper, files, false, isReady).run()
                    }
                    helper.activity.launch(Dispatchers.Main) {

                        // The first argument is true whenever aiDocumentList is non-null, even
                        // after the single-document path ran.
                        helper.dataSource.onToggleChanged(helper.aiDocumentList != null, helper.isReady)
                        helper.dataSource.onDismiss()

                    }
                }

            }
        }
    }

}
