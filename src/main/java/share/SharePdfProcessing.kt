/*
 * Turns the scanned pages held by the helper into PDF files, shares them, and then copies them to
 * public storage. run() takes one of two paths: a single current document with its file list, or a
 * batch of documents when either of those is null. PdfCreator writes each PDF to a share-area file
 * on the IO dispatcher, and progress is posted to the data source on the main thread. Afterwards
 * the files become URIs for the share sheet, a background save is started, and the rating and
 * prompt state is updated.
 */
package share

import app.pdf.PdfCreator
import app.data.AppSettings
import app.data.FileDataRepo
import app.pdf.progress.ProgressListener
import ai.file.model.AiDocument
import ai.file.model.AiFile
import prompt.PromptSettings
import app.config2.AppRateManager
import app.share.ShareHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import android.os.Parcelable
import android.content.ComponentName
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.guide.PDFLoadSplashActivity
import java.io.File

class SharePdfProcessing(private val helper: SharePdfHelper) {

    suspend fun run() {
        val settings = AppSettings.getInstance(helper.activity).getFileSize()

        val convertedPdfUris = ArrayList<File>()
        val dataSource = helper.dataSource
        val doc = helper.currentDocument
        val aiFileList = helper.aiFileList
        // The single-document path needs both the current document and its file list; if either is
        // missing, the batch list is used instead.
        if (doc == null || aiFileList == null) {
            val aiDocumentList = helper.aiDocumentList
            // With no documents there is nothing to convert, but the share step still runs
            if (aiDocumentList != null && aiDocumentList.isNotEmpty()) {
                // These are held in Ref boxes so the progress callbacks, which run later on the
                // main thread, share one running counter across every document.
                val start = Ref.IntRef()
                val end = Ref.IntRef()

                // end becomes the total file count over all documents; for example, documents with
                // 3 and 2 files give 5, which is the total passed to each progress update.
                for (entry4 in aiDocumentList) {
                    val doc: AiDocument = entry4
                    end.element += doc.aiFileList.size
                }

                dataSource.onItemRemoved(end.element)

                var k = 0
                val len3 = aiDocumentList.size
                while (k < len3) {
                    val doc: AiDocument = aiDocumentList[k]

                    val aiFiles: MutableList<String> = ArrayList(doc.aiFileList.size)
                    // The PDF input comes from resolvedAiFiles, while resultPath below is built
                    // from aiFileList when the save option is shown.
                    val list: MutableList<AiFile> = doc.resolvedAiFiles
                    for (entry2 in list) {
                        val aiFile2: AiFile = entry2
                        aiFiles.add(aiFile2.getDisplayPath(helper.activity))
                    }


                    val file = FileDataRepo.getInstance(helper.activity).createFileInShare(helper.activity, doc.displayName + ".pdf")
                    convertedPdfUris.add(file)

                    val resultPath: MutableList<String?> = ArrayList()
                    if (helper.showSaveOption) {
                        for (entry1 in doc.aiFileList!!) {
                            val aiFile: AiFile? = entry1
                            resultPath.add(aiFile!!.getDisplayPath(helper.activity))
                        }
                    }
                    val pdfCreator = PdfCreator(helper.activity, helper.isSubscribed, aiFiles, object : ProgressListener {
                        override fun onProgress(current: Int, total: Int) {
                            // Each callback adds one to the shared counter and ignores current and
                            // total, so progress runs across the whole batch rather than
                            // restarting for each document.
                            helper.activity.launch(Dispatchers.Main) {
                                start.element = start.element + 1
                                helper.dataSource.onRangeChanged(start.element, end.element)
                            }
                        }
                    }, resultPath, doc.pdfPageOrientationType, doc.pdfPageSizeType, helper.showSuggestion, settings, file.absolutePath)

                    // This is awaited before k advances, so documents are written one at a time in
                    // list order.
                    withContext(Dispatchers.IO) {
                        pdfCreator.create()
                    }
                    k++
                }
            }
        } else {
            dataSource.onItemRemoved(aiFileList.size)

            val aiFiles: MutableList<String> = ArrayList(aiFileList.size)
            for (entry3 in aiFileList) {
                val aiFile: AiFile? = entry3
                aiFiles.add(aiFile!!.getDisplayPath(helper.activity))
            }
            val file = FileDataRepo.getInstance(helper.activity).createFileInShare(helper.activity, doc.displayName + ".pdf")
            convertedPdfUris.add(file)

            val resultPath: MutableList<String?> = ArrayList()
            if (helper.showSaveOption) {
                // Previously converted paths, when present, replace the per-file display paths as
                // the result paths.
                val paths = helper.convertedFiles
                if (paths != null && paths.isNotEmpty()) {
                    val list: MutableList<String?> = ArrayList(paths)
                    resultPath.addAll(list)
                } else {
                    for (entry6 in aiFileList) {
                        val aiFile: AiFile? = entry6
                        resultPath.add(aiFile!!.getDisplayPath(helper.activity))
                    }

                }
            }
            val pdfCreator = PdfCreator(helper.activity, helper.isSubscribed, aiFiles, object : ProgressListener {
                override fun onProgress(current: Int, total: Int) {
                    helper.activity.launch(Dispatchers.Main) {
                        helper.dataSource.onRangeChanged(current, total)
                    }
                }
            }, resultPath, doc.pdfPageOrientationType, doc.pdfPageSizeType, helper.showSuggestion, settings, file.absolutePath)

            withContext(Dispatchers.IO) {
                pdfCreator.create()
            }
        }

        // URIs are built in the same order as convertedPdfUris, so the two lists passed to
        // startShare line up.
        val fileUris = ArrayList<Parcelable>()
        for (entry in convertedPdfUris) {
            val file = entry
            val uri = helper.getFileUri(file)
            fileUris.add(uri)
        }
        helper.dataSource.onCancel()
        helper.logShareEvent()
        val showRate = arrayListOf(ComponentName(helper.activity, PDFLoadSplashActivity::class.java))

        ShareHelper.startShare(
            helper.activity,
            convertedPdfUris,
            fileUris,
            helper.activity.getString(R.string.pdf_share_text, "https://link.example/share"),
            helper.pendingSubscription, "application/pdf", helper.requestCode,
            showRate, helper.activity.getString(R.string.exit_dialog_rate_us_text)
        )

        helper.onShareFinished()

        // This runs on GlobalScope, detached from the activity; with showResult set to true, the
        // data source is not called back through onPathsSelected with the saved paths.
        GlobalScope.launch(Dispatchers.IO) {
            SaveToPublicDirectory(helper, convertedPdfUris, true, false).run()
        }

        val manager = AppRateManager.getInstance(helper.activity)
        manager.recordSession()
        // The prompt setting is enabled only when the rate manager reports that it has nothing it
        // can show.
        val canShowRate = manager.canShowAny()

        val settings2 = PromptSettings.getInstance(helper.activity)
        settings2.enabled = !canShowRate

    }

}
