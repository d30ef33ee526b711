/*
 * Holds the share state, which is either one document with its pages or a list of documents, and
 * turns it into PDFs, pictures or text to share, save or view. Every setDocument variant goes
 * through initDocuments, which resets the earlier state. It then either starts SharePdfProcessing
 * at once or opens the SharePdfBottomDialog sheet. The sheet's actions lead to FileSizeDialog
 * instances whose listeners receive this helper and carry the flow on. When currentDocument and
 * aiFileList are both set, they take precedence over aiDocumentList in size estimation and PDF
 * writing.
 */
package share

import android.content.ComponentName
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import app.share.ShareHelper
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.cachefile.CacheFileHelper
import app.time.MonotonicClock
import app.config2.ServerConfig
import app.share.dialog.SharePdfBottomDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.listener.FileSelectionListener
import app.log.ErrorLogger
import ai.file.model.AiDocument
import ai.file.model.AiFile
import pdf.scanner.scannerapp.free.pdfscanner.guide.PDFLoadSplashActivity
import pagesetup.AppConstants
import pagesetup.CompressionLevel
import app.pdf.PdfSizeEstimator
import app.share2.ShareAppInfo
import app.share.appInfoList
import app.pdf.PdfCreator
import app.pdf.progress.ProgressListener
import app.permission.MediaPermissions
import iap.BadgeType
import app.share.ShareTargets
import pdfexport.sizedialog.FileSizeDialog
import app.ai.document.sortAiDocumentsByKey
import app.data.AppSettings
import app.data.FileDataRepo
import app.util4.AnalyticsLogger
import app.util4.formatDecimal
import app.util4.showDefaultToast
import java.io.File

/**
 * PDF 分享助手类
 * 功能：查询 PDF 文件大小、显示文件大小选择对话框、准备分享相关数据
 * 
 * @param activity 基础分享 Activity
 * @param dataSource 文件选择监听器接口
 */
class SharePdfHelper(
    val activity: BaseShareActivity,
    val dataSource: FileSelectionListener
) {
    // 当前文档
    var currentDocument: AiDocument? = null
    
    // 子文档
    var subDocument: AiDocument? = null
    
    // AI 文件列表
    var aiFileList: ArrayList<AiFile>? = null
    
    // AI 文档列表
    var aiDocumentList: List<AiDocument>? = null
    
    // 转换后的文件列表
    var convertedFiles: ArrayList<String>? = null
    
    // 是否准备就绪
    var isReady = false
    
    // 上次使用的路径
    private var lastPath: String? = null
    
    // 上次使用的密钥
    private var lastKey: String? = null
    
    // 文件大小选择对话框
    private var sizeDialog: SharePdfBottomDialog? = null
    
    // 待处理的订阅应用
    var pendingSubscription: ShareAppInfo? = null
    
    // 是否显示建议
    var showSuggestion = true
    
    // 是否显示保存选项
    var showSaveOption = true
    
    // 是否已订阅
    val isSubscribed = ServerConfig.getSingleton().isWatermarkIconEnabled(activity)
    
    // 选择的文件大小类型
    var selectedSizeType = CompressionLevel.ORIGINAL
    
    // 请求码
    val requestCode = 8957

    /** The text shared by the OCR text sheet (copy, .txt file, an app). */
    var text: String? = null

    /** Name of the .txt file the OCR text sheet writes; null names it after the document. */
    var fileName: String? = null

    /** The screen the helper shares from. */
    val context: Context
        get() = activity

    /** Shares only [files], pages picked from [aiDocument]. */
    fun setDocumentWithFiles(aiDocument: AiDocument, files: List<AiFile>) {
        // The files are copied into a new list that keeps the caller's order. Because showLoading
        // defaults to false, initDocuments then resets the state and opens the size sheet.
        initDocuments(aiDocument, ArrayList(files))
    }

    /** The OCR text sheet's export: the text as a .txt file. */
    fun clickExport() {
        // Shares the path of convertToTextFile, so nothing happens when text is null.
        convertToTextFile()
    }

    /** Copies [text] to the clipboard. */
    fun copyText() {
        // Returns early when there is no text, so no toast is shown and no analytics event is
        // logged.
        val content = text ?: return
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        // Replaces whatever clip is currently on the clipboard.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText(activity.getString(pdf.scanner.scannerapp.free.pdfscanner.R.string.ts_scan_text), content))
        activity.showDefaultToast()
        AnalyticsLogger.logOcrExport("ocr_export_copy")
    }

    /** Writes [text] to a .txt file in the share folder and shares that file. */
    fun convertToTextFile() {
        // Returns before any coroutine starts when there is nothing to write.
        val content = text ?: return
        activity.launch(Dispatchers.Main) {
            // Example: with no fileName and a document named Scan, the file is Scan.txt; with no
            // document either, it is text.txt.
            val name = fileName ?: ((currentDocument?.displayName ?: "text") + ".txt")
            // Creating and writing the file run on the IO dispatcher, and the coroutine resumes on
            // Main with the finished file for the share.
            val file = withContext(Dispatchers.IO) {
                FileDataRepo.getInstance(activity).createFileInShare(activity, name).apply { writeText(content) }
            }
            // Passes the same single excluded component that getShareTargets builds, which is the
            // app's own PDFLoadSplashActivity.
            ShareHelper.startShare(
                activity, arrayListOf(file), arrayListOf<Parcelable>(getFileUri(file)), null, pendingSubscription,
                "text/plain", requestCode, arrayListOf(ComponentName(activity, PDFLoadSplashActivity::class.java))
            )
            // Runs after startShare returns: it marks the helper ready and drops the pending app.
            onShareFinished()
            AnalyticsLogger.logOcrExport("ocr_export_txt")
        }
    }
    
    /**
     * 获取文件的 URI
     */
    fun getFileUri(file: File): Uri {
        // The authority is the package name plus ".provider", and it has to match the authority of
        // the app's FileProvider declaration.
        return FileProvider.getUriForFile(
            activity, 
            activity.getApplication().getPackageName() + ".provider", 
            file
        )
    }
    
    /**
     * 显示选择 PDF 文件大小对话框
     */
    suspend fun showSelectPDFFileSizeDialog(adFlag: Boolean) {
        // All sizes are estimated before the dialog is built, so the dialog opens only after every
        // CompressionLevel has been measured.
        val pdfFileSizeString = getPdfFileSizeStrings()
        val isSingleFile = isSingleFileSelected()
        
        val listener = PdfSizeSelectionCallback(this)
        FileSizeDialog().apply {
            this.pdfFileSizeString = pdfFileSizeString
            // adDisabled comes from the experienceTag check. adGateEnabled comes from the caller's
            // flag.
            adDisabled = isSingleFile
            this.listener = listener
            adGateEnabled = adFlag
        }.show(activity.supportFragmentManager)
        
        // Adds the pending app to the saved list that getShareTargets puts ahead of
        // ShareTargets.targets.
        pendingSubscription?.let {
            val appSettings = AppSettings.getInstance(activity)
            appSettings.addToPsSaiml(it)
        }
    }
    
    /**
     * 显示分享邮件选择 PDF 文件大小对话框
     */
    suspend fun showSaveLocalPDFSizeDialog(adFlag: Boolean) {
        // Uses the same estimation and flags as showSelectPDFFileSizeDialog, but the pick goes to
        // SaveLocalPdfSizeSelectionCallback and the pending app is not recorded.
        val pdfFileSizeString = getPdfFileSizeStrings()
        val isSingleFile = isSingleFileSelected()
        
        val listener = SaveLocalPdfSizeSelectionCallback(this)
        FileSizeDialog().apply {
            this.pdfFileSizeString = pdfFileSizeString
            adDisabled = isSingleFile
            this.listener = listener
            adGateEnabled = adFlag
        }.show(activity.supportFragmentManager)
    }
    
    /**
     * 显示分享邮件 PDF 大小对话框
     */
    suspend fun showShareEmailPDFSizeDialog(adFlag: Boolean) {
        val activity = activity
        // Unlike showSelectPDFFileSizeDialog, this records the pending app before the sizes are
        // estimated.
        pendingSubscription?.let {
            val appSettings = AppSettings.getInstance(activity)
            appSettings.addToPsSaiml(it)
        }
        
        val pdfFileSizeString = getPdfFileSizeStrings()
        val isSingleFile = isSingleFileSelected()
        
        // This listener saves the chosen level and then either opens the subscribe page or calls
        // loadInBackground.
        val listener = PdfFileSizeSelectionListener(this)
        FileSizeDialog().apply {
            this.pdfFileSizeString = pdfFileSizeString
            adDisabled = isSingleFile
            this.listener = listener
            adGateEnabled = adFlag
        }.show(activity.supportFragmentManager)
    }
    
    /**
     * 从 Uri 中获取文件名
     */
    fun getFileNameFromUri(uri: Uri, context: Context): String? {
        // Returns null for any scheme other than content or file, and for a content Uri whose
        // query gives no cursor.
        when (uri.scheme) {
            "content" -> {
                val cursor = context.contentResolver.query(uri, null, null, null, null, null)
                if (cursor != null) {
                    try {
                        // Only the first row of the query result is read.
                        cursor.moveToFirst()
                        val index = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                        val name = cursor.getString(index)
                        return name
                    } finally {
                        // The finally block closes the cursor even when the return above leaves
                        // the method.
                        cursor.close()
                    }
                }
            }
            "file" -> {
                val path = uri.path
                require(uri.scheme == "file") { "Uri lacks 'file' scheme: $uri" }
                require(path != null) { "Uri path is null: $uri" }
                return File(path).name
            }
        }
        return null
    }
    
    /**
     * 设置文档
     */
    fun setDocument(aiDocument: AiDocument, showLoading: Boolean = false, originDoc: AiDocument? = null) {
        // The pages are sorted with sortAiDocumentsByKey before they are stored, and originDoc
        // becomes subDocument.
        val sortedFiles = ArrayList(aiDocument.aiFileList.sortAiDocumentsByKey())
        initDocuments(aiDocument, sortedFiles, showLoading, originDoc)
    }
    
    /**
     * 重置状态
     */
    fun reset() {
        // Clears the selection so the next document does not mix with the previous one.
        // selectedSizeType, text, showSuggestion, lastPath and lastKey are left as they are.
        currentDocument = null
        subDocument = null
        aiFileList = null
        aiDocumentList = null
        pendingSubscription = null
        convertedFiles = null
        isReady = false
        showSaveOption = true
        fileName = null
    }
    
    /**
     * 获取分享目标应用程序列表
     */
    suspend fun getShareTargets(): List<ShareAppInfo> {
        // The saved apps are added first, followed by the fixed ShareTargets list.
        val appSettings = AppSettings.getInstance(activity)
        val allApps = ArrayList<ShareAppInfo>().apply {
            addAll(appSettings.getPsSaiml())
            addAll(ShareTargets.targets)
        }

        val componentName = ComponentName(activity, PDFLoadSplashActivity::class.java)
        val excludedComponents = arrayListOf(componentName)

        return appInfoList(
            activity, excludedComponents, allApps, Int.MAX_VALUE
        )
    }
    
    /**
     * 检查所选文件中是否有 experienceTag 为 "1" 的文件
     */
    fun isSingleFileSelected(): Boolean {
        // Any exception is logged and counts as false, so the dialogs get adDisabled = false.
        return try {
            // Without a current document and its page list, a document list is checked only when
            // it holds exactly one document; two or more documents, or none, give false.
            if (currentDocument == null || aiFileList == null) {
                // 检查文档列表中只有一个文档的情况
                aiDocumentList?.let { documents ->
                    if (documents.size == 1) {
                        return documents.any { document ->
                            document.aiFileList.any { file ->
                                file.experienceTag == "1"
                            }
                        }
                    }
                }
                return false
            }

            // 检查当前文档的文件
            aiFileList?.any { file ->
                file.experienceTag == "1"
            } ?: false
        } catch (e: Exception) {
            ErrorLogger.logError("giceff", e)
            false
        }
    }
    
    /**
     * 获取 PDF 文件大小选项
     */
    suspend fun getPdfFileSizeStrings(): List<Pair<String, Float>> {
        val activity = activity
        val filePaths = ArrayList<String>()
        // A4 stays as the page size when no document supplies one, for example when aiDocumentList
        // is null or empty.
        var pdfPageSize = AppConstants.A4

        when {
            currentDocument != null && aiFileList != null -> {
                aiFileList?.forEach { file ->
                    filePaths.add(file.getDisplayPath(activity))
                }
                pdfPageSize = currentDocument?.pdfPageSizeType ?: AppConstants.A4
            }
            else -> {
                val documents = aiDocumentList
                if (!documents.isNullOrEmpty()) {
                    documents.forEach { document ->
                        document.getResolvedAiFiles().forEach { file ->
                            filePaths.add(file.getDisplayPath(activity))
                        }
                        // With several documents, every page goes into the estimate, but the page
                        // size kept is the last document's.
                        pdfPageSize = document.pdfPageSizeType
                    }
                }
            }
        }
        
        // Holds one entry per CompressionLevel, in enum order; the capacity of 3 only sets the
        // initial size.
        val sizeOptions = ArrayList<Pair<String, Float>>(3)
        val compressionLevels = CompressionLevel.values()
        for (level in compressionLevels) {
            // Each level's estimate switches to IO on its own, and the levels are estimated one
            // after another.
            val size = withContext(Dispatchers.IO) {
                PdfSizeEstimator(filePaths, activity, level).estimate()
            }

            // Example: 512,000 bytes is 500 KB, which is under 1000, so the first string is used;
            // 2,560,000 bytes is 2500 KB, so the second string shows 2500 / 1024 ≈ 2.44, formatted
            // to one decimal.
            val sizeKB = size / 1024.0f
            val displayString = if (sizeKB < 1000f) {
                activity.getString(2131952793, formatDecimal(sizeKB, 1))
            } else {
                activity.getString(2131952794, formatDecimal(sizeKB / 1024.0f, 1))
            }
            // The Float paired with each label is in KB, even when the label shows MB.
            sizeOptions.add(displayString to sizeKB)
        }
        return sizeOptions
    }
    
    /**
     * 记录分享事件
     */
    fun logShareEvent() {
        val documents = mutableListOf<AiDocument>()
        // Only the first matching source is logged: subDocument wins over the current document
        // with its pages, which wins over the document list.
        when {
            subDocument != null -> subDocument?.let { documents.add(it) }
            currentDocument != null && aiFileList != null -> currentDocument?.let { documents.add(it) }
            !aiDocumentList.isNullOrEmpty() -> documents.addAll(aiDocumentList.orEmpty())
        }
        
        for (document in documents) {
            // Only documents that are not yet shared and were created within the last 86,400,000
            // ms (24 hours) by MonotonicClock.nowMillis are handled.
            if (!document.isShared() && MonotonicClock.nowMillis() - document.createTime <= 86400000L) {
                // The document CacheFileHelper holds as current gets no analytics event, but it
                // still reaches removeDocument below.
                if (document != CacheFileHelper.getInstance(activity).currentDocument) {
                    // 判断文档类型
                    var documentType = "docs"
                    try {
                        // The type comes from the first page's aiFileType ordinal. An empty page
                        // list throws here, the error is logged, and the type stays "docs".
                        documentType = when (document.aiFileList.get(0).aiFileType.ordinal) {
                            0 -> "docs"
                            1 -> "ocr"
                            4, 7 -> "passport"
                            else -> "id"
                        }
                    } catch (e: Exception) {
                        ErrorLogger.logError("gsdtaft", e)
                    }
                    
                    val appSettings = AppSettings.getInstance(activity)
                    // A document whose docId equals the stored getPlCnfcdId counts as new, giving
                    // for example new_share_ocr; any other gives old_share_ocr.
                    if (appSettings.getPlCnfcdId() == document.docId) {
                        // 如果是新创建的
                        AnalyticsLogger.logNewShare("new_share_$documentType")
                    } else {
                        // 如果不是新创建的
                        AnalyticsLogger.logOldShare("old_share_$documentType")
                    }
                }
                // Runs for every document that passed the shared and age checks, whether or not an
                // event was logged for it.
                FileDataRepo.getInstance(activity).removeDocument(document)
            }
        }
    }
    
    /**
     * 在主线程启动分享处理
     */
    fun loadInBackground() {
        val activity = activity
        // Despite the name, the share processing runs on the main dispatcher.
        activity.launch(Dispatchers.Main) {
            SharePdfProcessing(this@SharePdfHelper).run()
        }
    }
    
    /**
     * 设置共享文档
     */
    fun setSharedDocument(
        aiDocument: AiDocument, 
        subDocument: AiDocument?, 
        aiFiles: ArrayList<AiFile>?, 
        showSuggestion: Boolean
    ) {
        val sortedFiles = ArrayList(aiDocument.aiFileList.sortAiDocumentsByKey())
        // The files are sorted as in setDocument. The last argument is true only when aiFiles is
        // non-empty, so it also sets showSaveOption and the sheet's sub-directory flag.
        initDocuments(aiDocument, sortedFiles, false, subDocument, aiFiles.isNullOrEmpty().not())
        
        if (!aiFiles.isNullOrEmpty()) {
            // The display paths of aiFiles become convertedFiles, which createPdfFiles uses as
            // overlays while showSaveOption is true; a null or empty aiFiles clears
            // convertedFiles.
            val pdfPaths = ArrayList<String>(aiFiles.size)
            for (file in aiFiles) {
                pdfPaths.add(file.getDisplayPath(activity))
            }
            convertedFiles = pdfPaths
        } else {
            convertedFiles = null
        }
        // This is assigned after initDocuments has already opened the sheet, and reset does not
        // change it.
        this.showSuggestion = showSuggestion
    }
    
    /**
     * 初始化文档
     */
    fun initDocuments(
        parentAiDocument: AiDocument, 
        aiFileList: ArrayList<AiFile>, 
        showLoading: Boolean = false, 
        subDocument: AiDocument? = null, 
        subDir: Boolean = true
    ) {
        // reset runs before the new fields are assigned, so it also clears pendingSubscription and
        // fileName from the earlier selection.
        reset()
        
        this.currentDocument = parentAiDocument
        this.subDocument = subDocument
        // With subDir false, showSaveOption is false and createPdfFiles passes no overlays.
        this.showSaveOption = subDir
        this.aiFileList = aiFileList
        
        // With showLoading true, the size sheet is skipped entirely.
        if (showLoading) {
            // 在协程中继续处理
            activity.launch(Dispatchers.Main) {
                // loadInBackground launches its own coroutine, so the share processing runs in a
                // second nested launch.
                loadInBackground()
            }
        } else {
            // 显示文件大小选择对话框
            showSizeDialog(subDir)
        }
    }
    
    /**
     * 启动显示文件大小选择对话框的协程
     */
    fun launchBackgroundJob(showDialog: Boolean): Job {
        val activity = activity
        // The returned Job lets the caller cancel while the sizes are still being estimated,
        // before the dialog appears.
        return activity.launch(Dispatchers.Main) {
            showSelectPDFFileSizeDialog(showDialog)
        }
    }
    
    /**
     * 显示大小选择对话框
     */
    fun showSizeDialog(isSubDir: Boolean) {
        // Closes any sheet still open, so at most one sheet is held at a time.
        sizeDialog?.dismiss()
        
        sizeDialog = SharePdfBottomDialog(
            activity, this, isSubDir
        ).apply {
            initContent()
        }
        sizeDialog?.show()
        // SharePdfDismissListener sends each dismissal back to onSheetDismissed.
        sizeDialog?.setOnDismissListener(
            SharePdfDismissListener(this@SharePdfHelper)
        )
    }

    /** Called by SharePdfDismissListener: the dismissed sheet is no longer the current one. */
    fun onSheetDismissed(dialog: android.content.DialogInterface?) {
        // The identity check means that a late dismissal of an older sheet cannot clear the
        // reference to the newer one.
        if (sizeDialog === dialog) sizeDialog = null
    }

    /** The screen hosting the share: its FileSelectionListener callbacks show progress and permission dialogs. */
    val host: FileSelectionListener
        get() = dataSource

    /** Scope of the hosting screen. */
    val scope: CoroutineScope
        get() = activity

    /** Writes the PDF(s) with the saved size and opens the first one in a PDF viewer. */
    fun viewPdf() {
        // The PDFs use the size saved in AppSettings, not selectedSizeType.
        sizeDialog?.dismiss()
        activity.launch(Dispatchers.Main) {
            val files = withContext(Dispatchers.IO) {
                createPdfFiles(AppSettings.getInstance(activity).getFileSize())
            }
            // When there are no documents nothing opens; when several PDFs are written, only the
            // first one is viewed.
            val file = files.firstOrNull() ?: return@launch
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(getFileUri(file), "application/pdf")
                // This flag gives the viewer read access to the content Uri.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                ErrorLogger.logError("shvpdf", e)
            }
            AnalyticsLogger.logShare("share_viewpdf_click")
        }
    }

    /** Saves the PDF to the device (Documents): asks for storage access first, then for the size. */
    fun savePdf() {
        AnalyticsLogger.logShare("share_save2local_click")
        sizeDialog?.dismiss()
        if (MediaPermissions.hasStorageAccess(activity)) {
            // With storage access already granted, the save size dialog opens with the ad flag
            // true.
            backgroundRestore(true)
        } else {
            // A grant comes back to BaseShareActivity (request code 3075), which resumes with backgroundRestore.
            when (MediaPermissions.requestStorageAndCheck(activity, 3075, true)) {
                // Results 2 and 3 go to the host's onRefresh and onReset; any other result does
                // nothing here.
                2 -> host.onRefresh()
                3 -> host.onReset()
            }
        }
    }

    /** Sends the PDF by email. */
    fun markText() {
        sizeDialog?.dismiss()
        // The email share runs in a coroutine, so the analytics event below is logged before that
        // share finishes.
        activity.launch(Dispatchers.Main) {
            sharePdfByEmail()
        }
        AnalyticsLogger.logShare("share_email_click")
    }

    /** Shares the pages as JPG pictures, then keeps a copy of them in Pictures. */
    suspend fun sharePictures() {
        // aiFileList is used first; otherwise the pages of every document in aiDocumentList are
        // used, and with neither the list is empty.
        val pages = aiFileList ?: aiDocumentList?.flatMap { it.getResolvedAiFiles() } ?: emptyList()
        val files = ArrayList<File>()
        for (page in pages) {
            val file = File(page.getDisplayPath(activity))
            // Pages whose file is missing are skipped, and if none remain, nothing is shared.
            if (file.exists()) files.add(file)
        }
        if (files.isEmpty()) return
        val uris = ArrayList<Parcelable>()
        for (file in files) uris.add(getFileUri(file))
        ShareHelper.startShare(
            activity, files, uris, null, pendingSubscription, "image/jpeg", requestCode,
            arrayListOf(ComponentName(activity, PDFLoadSplashActivity::class.java))
        )
        onShareFinished()
        // The copy runs on GlobalScope, so it is not cancelled with the activity's scope.
        GlobalScope.launch(Dispatchers.IO) {
            SaveSharedPicsToPublicDirectory(this@SharePdfHelper, files).invoke()
        }
    }

    /** Called once the share chooser is up: the pending app is used up and the helper is ready again. */
    fun onShareFinished() {
        isReady = true
        pendingSubscription = null
    }

    /** Back from the subscribe page without buying: the share size dialog is shown again. */
    fun checkSubscription(adFlag: Boolean) {
        activity.launch(Dispatchers.Main) {
            // Shows the same share size dialog again, so the user can pick another size.
            showSelectPDFFileSizeDialog(adFlag)
        }
    }

    /** Bought on the subscribe page opened from the save-to-device size dialog: the save goes on. */
    fun onRestoreApproved() {
        // Replays the stored selectedSizeType as a FREE pick, so the save continues without the
        // subscribe branch.
        SaveLocalPdfSizeSelectionCallback(this).onSelected(selectedSizeType, BadgeType.FREE)
    }

    /** Storage access is there (again): the save-to-device size dialog is shown. */
    fun backgroundRestore(adFlag: Boolean) {
        activity.launch(Dispatchers.Main) {
            showSaveLocalPDFSizeDialog(adFlag)
        }
    }

    /** Writes one PDF per document (or one for the current pages) into the share folder. */
    private fun createPdfFiles(level: CompressionLevel): ArrayList<File> {
        // Uses the same precedence as getPdfFileSizeStrings: a current document with pages makes
        // one PDF; otherwise one PDF is made per listed document.
        val documents = ArrayList<Pair<AiDocument, List<AiFile>>>()
        val doc = currentDocument
        val pages = aiFileList
        if (doc != null && pages != null) {
            documents.add(doc to pages)
        } else {
            aiDocumentList?.forEach { documents.add(it to it.getResolvedAiFiles()) }
        }
        val files = ArrayList<File>()
        for ((document, documentPages) in documents) {
            // Each PDF is named after its document's displayName with ".pdf" added.
            val file = FileDataRepo.getInstance(activity).createFileInShare(activity, document.displayName + ".pdf")
            val images = documentPages.map { it.getDisplayPath(activity) }
            // Example: with showSaveOption true and convertedFiles empty or null, the page images
            // themselves are the overlays; with showSaveOption false, the list is empty.
            val overlays: List<String?> = if (showSaveOption) convertedFiles?.takeIf { it.isNotEmpty() } ?: images else emptyList()
            PdfCreator(
                activity, isSubscribed, images, object : ProgressListener {
                    // Progress reports are dropped.
                    override fun onProgress(current: Int, total: Int) {}
                }, overlays, document.pdfPageOrientationType, document.pdfPageSizeType, showSuggestion, level,
                file.absolutePath
            ).create()
            files.add(file)
        }
        return files
    }
}
