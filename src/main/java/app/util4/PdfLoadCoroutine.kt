/*
 * Imports the newest PDF from the app's import cache folder by turning each page into a JPEG page
 * of a new document. The document is created empty through FileDataRepo, pages are rendered one by
 * one with PdfRenderer, and the listener gets progress and the result on the main thread. The
 * document is kept and synced if any page survived; otherwise it is discarded. The shared
 * PdfImportState flags enabled and showPreview stay set for the whole import and are restored at
 * the end, while cancelled can stop later calls at the entry check.
 */
package app.util4

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.ParcelFileDescriptor
import app.data.AppSettings
import app.data.FileDataRepo
import app.data.SyncTrigger
import app.language.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorLogger
import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import java.io.File
import java.io.FileOutputStream
import app.util4.PdfImportState.cancelled
import app.util4.PdfImportState.enabled
import app.util4.PdfImportState.showPreview
import app.util4.PdfImportState.getUniqueFileName
import analytics.EventLogger as RestoreRecord

/**
 * 后台加载pdf文件
 */
suspend fun loadPDFFile(
    context: Context, melbeNo: MelbeNo, listener: PageEventListener?
) {
    // When the cancelled flag is set, the listener gets a null result and a reset, and nothing is
    // read or created.
    if (cancelled) {// 入口处设置关闭
        withContext(Dispatchers.Main) {
            listener?.onPageLoaded(null);
            listener?.onPageReset();
        }
        return
    }

    // Takes the last entry of the listFiles array. A missing folder, an empty folder, a
    // zero-length file or any exception all give null.
    val lastSelectedImportFile = try {
        var path = context.filesDir.toString() + "/pdf_file/cache_f"
        path += "/import_file_folder"
        var selectImportFile: java.io.File = java.io.File(path)
        if (selectImportFile.isDirectory) {
            val files = selectImportFile.listFiles()
            if (!files.isNullOrEmpty()) {
                selectImportFile = files[files.size - 1]
                if (selectImportFile.length() <= 0) {
                    null
                } else {
                    selectImportFile
                }
            } else {
                null
            }
        } else {
            null
        }
    } catch (e: Exception) {
        ErrorLogger.logError("pfcpifape", e)
        null
    }

    // This exit, like the cancelled one, leaves the import folder and the state flags untouched.
    if (lastSelectedImportFile == null) {
        withContext(Dispatchers.Main) {
            listener?.onPageLoaded(null);
            listener?.onPageReset();
        }
        return
    }

    // Both flags keep these values until the reset at the end of the function.
    enabled = true
    showPreview = melbeNo.isNew()

    var aiDocument: AiDocument? = null
    // 第一步：申请空文档
    var hasAddPdfFile = false
    var pdfRenderer: PdfRenderer? = null
    var totalPages = 0

    // Holds any exception from the import so that cleanup runs once below.
    var failure: Exception? = null
    try {
        val pdfUniqueName = getUniqueFileName(lastSelectedImportFile, context, melbeNo)
        val fileDataRepo = FileDataRepo.getInstance(context)
        // The document starts with an empty page list, and hasAddPdfFile records that a failure
        // from here on leaves a document to discard.
        aiDocument = fileDataRepo.addFilesToFolder(context, melbeNo, ArrayList(), pdfUniqueName)
        hasAddPdfFile = true

        pdfRenderer = PdfRenderer(
            ParcelFileDescriptor.open(
                lastSelectedImportFile, ParcelFileDescriptor.MODE_READ_ONLY
            )
        )
        // Unlike the early exits, a null listener throws here and takes the failure path.
        totalPages = pdfRenderer.pageCount
        withContext(Dispatchers.Main) {
            listener!!.onPageSelected(totalPages);
        }

        // True when the guide is shown and either the tp-file-new flag or the ifo flag is set; it
        // picks the event category before and after the loop.
        fun isNewGuide(context: Context): Boolean {
            val appSettings = AppSettings.getInstance(context)
            val tpFileNew = appSettings.isShowGuide() && appSettings.isTpFileNew(context)
            val ifo = appSettings.isIfo() && appSettings.isShowGuide()
            return tpFileNew || ifo
        }

        if (!isNewGuide(context)) {
            RestoreRecord.logEvent("tpfile_old", "tpfile_importing_show")
        } else {
            RestoreRecord.logEvent("tpfile_new", "tpfile_importing_show")
        }

        for (pageIndex in 0 until totalPages) {

            // Progress is 1-based: index 0 of a 5-page file reports (1, 5).
            withContext(Dispatchers.Main) {
                listener!!.onPageSizeChanged(pageIndex + 1, totalPages)
            }

            // 获取空页并进行填充
            val validPage = withContext(Dispatchers.IO) {
                // The page entity is created on the IO dispatcher before rendering, so a failed
                // page must be removed in the catch below.
                createAiPageEntity(fileDataRepo, aiDocument)
            }

            var currentPage: PdfRenderer.Page? = null
            var fileOutputStream: FileOutputStream? = null
            var pageBitmap: Bitmap? = null;
            try {
                // 打开单页
                currentPage = pdfRenderer.openPage(pageIndex)

                // 注意：PdfRenderer.Page.getWidth/getHeight() 返回的是 PDF 定义的页尺寸（单位为 PostScript points, 1 pt = 1/72 inch）。
                var bitmapWidth = currentPage.width;
                var bitmapHeight = currentPage.height;

                // 屏幕分辨率
                val screenWidth = context.resources.displayMetrics.widthPixels
                val screenHeight = context.resources.displayMetrics.heightPixels
                // Scales the page to fit the screen with its aspect ratio kept. For example, a
                // 612x792 page on a 1080x2340 screen gives 0.567 > 0.338, so both sides are
                // divided by 0.567, which makes the page about 1080x1397.
                if (bitmapWidth * 1.0f / screenWidth > bitmapHeight * 1.0f / screenHeight) {
                    bitmapHeight = (bitmapHeight / (bitmapWidth * 1.0f / screenWidth)).toInt()
                    bitmapWidth = (bitmapWidth / (bitmapWidth * 1.0f / screenWidth)).toInt()
                } else {
                    bitmapWidth = (bitmapWidth / (bitmapHeight * 1.0f / screenHeight)).toInt()
                    bitmapHeight = (bitmapHeight / (bitmapHeight * 1.0f / screenHeight)).toInt()
                }

                // Bitmap.createBitmap()允许传入0或负值，但会抛出IllegalArgumentException
                pageBitmap = Bitmap.createBitmap(
                    bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888
                );
                // Fills the bitmap white first so that areas the page does not draw come out white
                // in the alpha-less JPEG.
                Canvas(pageBitmap).drawColor(Color.WHITE)

                currentPage.render(
                    pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                )

                // 保存渲染后的图片
                val savedFile = File(validPage.getRawImagePath(context))
                // Creates the parent folder if needed, then deletes and recreates the file so each
                // page is written fresh.
                if (savedFile.parentFile != null && !savedFile.parentFile.exists()) {
                    savedFile.parentFile?.mkdirs()
                }
                savedFile.delete()
                savedFile.createNewFile()
                if (savedFile.parent != null) {
                    fileOutputStream = FileOutputStream(savedFile)
                    pageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                    fileOutputStream.flush()
                    fileOutputStream.close()
                }

                // These releases cover the success path; the catch releases the same resources
                // when a step fails partway.
                pageBitmap.recycle()
                currentPage.close();

            } catch (e: Exception) {
                // A failed page is logged and does not stop the loop; its entity is dropped when
                // no raw image was written.
                ErrorLogger.logError("xhej365d12", e)
                try {
                    // 校验是否添加成功
                    if (!validPage.hasRawImage(context)) {
                        fileDataRepo.moveDocumentPagesDefault(
                            context, aiDocument, arrayListOf(validPage)
                        )
                    }
                    pageBitmap?.recycle();
                    currentPage?.close();
                    fileOutputStream?.close();
                } catch (throwable: Throwable) {
                    ErrorLogger.logError("erj466jdfg12", throwable)
                }
            }
        }

        // 关闭渲染器
        pdfRenderer.close()

        if (!isNewGuide(context)) {
            RestoreRecord.logEvent("tpfile_old", "tpfile_success")
        } else {
            RestoreRecord.logEvent("tpfile_new", "tpfile_success")
        }

        // An empty aiFileList means no page survived, so the document is moved out with true and
        // the result becomes null.
        if (aiDocument!!.aiFileList.isEmpty()) {
            val fileDataRepo = FileDataRepo.getInstance(context)
            fileDataRepo.moveFilesToFolder(
                context, melbeNo, arrayListOf(aiDocument), true
            )
            aiDocument = null
        } else {
            val fileDataRepo = FileDataRepo.getInstance(context)
            fileDataRepo.updateDocumentFolder(aiDocument)
            // 触发同步
            SyncTrigger.markLocalEditAndSync(
                context, listOf(aiDocument.docUuid),
                emptyList(),
                aiDocument.uploadTimestamp > 0
            )
        }
    } catch (e: Exception) {
        failure = e
    }

    if (failure != null) {
        runCatching { pdfRenderer?.close() }
        // Sets cancelled only when the document was already created and the SDK is below P; later
        // calls then exit at the entry check.
        if (hasAddPdfFile && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            cancelled = true;
        }

        ErrorLogger.logError("pdutlodfa", failure)

        // 处理失败，处理已失败的文件
        if (aiDocument != null) {
            val fileDataRepo = FileDataRepo.getInstance(context)
            fileDataRepo.moveFilesToFolder(
                context, melbeNo, arrayListOf(aiDocument), true
            )
        }
        // The listener receives null after any failure.
        aiDocument = null
        withContext(Dispatchers.Main) {
            listener?.onPageReset()
        }
    }

    // 删除拷贝的pdf文件
    try {
        // The import folder is deleted after success or failure, but not after the early exits.
        var existPdfImportFolder = context.filesDir.toString() + "/pdf_file/cache_f" + "/import_file_folder"
        FileUtils.deleteRecursively(java.io.File(existPdfImportFolder))
    } catch (e: Exception) {
        ErrorLogger.logError("dcofap", e)
    }

    // 无论处理成功与否都需要重置
    withContext(Dispatchers.Main) {
        // The listener gets the kept document, or null when none was kept.
        listener?.onPageLoaded(aiDocument);
    }

    // Restores the flags set at the start of the import.
    showPreview = true
    enabled = false
}
