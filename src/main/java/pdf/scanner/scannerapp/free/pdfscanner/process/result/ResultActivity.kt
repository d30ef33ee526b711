package pdf.scanner.scannerapp.free.pdfscanner.process.result

import ai.document.actions.ActivityActionHandler
import ai.document.actions.ActivityActionRouter
import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ai.document.saveMultiToGallery
import app.ai.document.show
import app.click.ActionDispatcher
import app.config2.AppRateManager
import app.click.ClickHandlerLambda
import app.click.DispatchAction
import app.click.DispatchClickHandler
import app.click.MoreClickActions
import app.click.MultiActionHandler
import app.click.ViewActionHandler
import app.click.ViewClickHandler
import app.crop.detect.ClickActionHandler
import app.crop.detect.ClickRouter
import app.crop.detect.MultiClickHandler
import app.data.FileDataRepo
import app.dialog.AskPopupView
import app.dialog.PathSaveDialog
import app.sync12.RenameAiDocumentDialog
import app.ui.callbacks.DelayedActionRunnable
import app.util4.openStoreListing
import app.util4.setDefaultThrottledClickListener
import document.AiDocumentType
import document.DocTypeMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.result.feedback.ResultFeedbackActivity
import prompt.PromptSettings
import share.BaseShareActivity

/**
 * Result screen shown after the filter screen's Done (extra "ad_rd" = document id, "rs_cadt" = the
 * capture's AiDocumentType code): share, save, watermark, sign, batch edit, add pages, OCR, rename.
 */
class ResultActivity : BaseShareActivity(), AskPopupView.AskListener {
    var currentDoc: AiDocument? = null

    /** The capture type the document was made with. */
    var docType: AiDocumentType = AiDocumentType.TYPE_CREATE_NEW

    val currentDocument: AiDocument?
        get() = currentDoc

    val scanSettings: AiDocumentType
        get() = docType

    val resultState: AiDocumentType
        get() = docType

    val rlPopContainer: RelativeLayout by lazy { findViewById(R.id.rl_pop_container) }

    override fun getLayoutId(): Int = R.layout.activity_result

    override fun initViews() {
        currentDoc = FileDataRepo.getInstance(this).findDocumentById(intent.getLongExtra("ad_rd", 0L))
        docType = DocTypeMapper.fromCode(intent.getIntExtra("rs_cadt", AiDocumentType.TYPE_CREATE_NEW.code))
    }

    override fun initData() {
        findViewById<View>(R.id.iv_result_home).setDefaultThrottledClickListener(ClickRouter(this, 6))
        findViewById<View>(R.id.tv_result_name).setDefaultThrottledClickListener(ClickHandlerLambda(this, 4))
        findViewById<View>(R.id.iv_result_preview).setDefaultThrottledClickListener(ClickActionHandler(this, 6))
        findViewById<View>(R.id.btn_result_share).setDefaultThrottledClickListener(DispatchClickHandler(this, 1))
        findViewById<View>(R.id.btn_result_save_local).setDefaultThrottledClickListener(ViewClickHandler(this, 6))
        findViewById<View>(R.id.btn_result_save_gallery).setDefaultThrottledClickListener(ActivityActionHandler(this, 2))
        findViewById<View>(R.id.btn_result_watermark).setDefaultThrottledClickListener(DispatchAction(this, 7))
        findViewById<View>(R.id.btn_result_sign).setDefaultThrottledClickListener(MultiActionHandler(this, 5))
        findViewById<View>(R.id.btn_result_edit).setDefaultThrottledClickListener(ActionDispatcher(this, 7))
        findViewById<View>(R.id.btn_result_add).setDefaultThrottledClickListener(ViewActionHandler(this, 5))
        findViewById<View>(R.id.btn_result_ocr).setDefaultThrottledClickListener(MultiClickHandler(this, 3))
        // The folder the path dialogs name; the layout's text carries no placeholder.
        findViewById<TextView>(R.id.tv_result_path).text =
            getString(R.string.txt_save_to, "/Storage/${Environment.DIRECTORY_DOCUMENTS}/Any Scanner")
        findViewById<View>(R.id.tv_result_path).setDefaultThrottledClickListener(MoreClickActions(this, 7))
        findViewById<View>(R.id.btn_result_pdf_editor).setDefaultThrottledClickListener(ActivityActionRouter(this, 3))
        showDocument()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Watermark, batch edit and added pages (601) change the document: it is read again; a
        // watermarked copy (238) comes back as a new document under "el_adi", which is shown instead.
        if (requestCode == 601) {
            val newId = if (resultCode == 238) data?.getLongExtra("el_adi", 0L) else null
            currentDoc = currentDoc?.let { FileDataRepo.getInstance(this).findDocumentById(newId ?: it.docId) }
            showDocument()
        }
        // Back from the share chooser: the satisfaction ask shows unless the share found a rate prompt due.
        if (requestCode == shareHelper.requestCode && PromptSettings.getInstance(this).enabled) {
            rlPopContainer.post(DelayedActionRunnable(this, 3))
        }
    }

    private fun showDocument() {
        val doc = currentDoc ?: return
        findViewById<TextView>(R.id.tv_result_name).text = doc.displayName
        findViewById<TextView>(R.id.tv_result_count).text = doc.aiFileList.size.toString()
        doc.getResolvedAiFiles().firstOrNull()?.let {
            findViewById<ImageView>(R.id.iv_result_preview).show(this, it)
        }
    }

    /** Saves the document's pages to the gallery, with the save progress of BaseShareActivity. */
    fun saveToGallery() {
        val doc = currentDoc ?: return
        launch(Dispatchers.Main) {
            val pages = doc.getResolvedAiFiles()
            saveMultiToGallery(hashMapOf<AiDocument, List<AiFile>>(doc to pages), this@ResultActivity, pages.size)
        }
    }

    /** Opens the OCR screen on the first of the given pages. */
    fun startOcr(files: List<AiFile>) {
        val doc = currentDoc ?: return
        val file = files.firstOrNull() ?: return
        startActivityForResult(
            Intent(this, OCRActivity::class.java)
                .putExtra("ei_ft", 4)
                .putExtra("el_adi", doc.docId)
                .putExtra("el_afi", file.fileId), 151
        )
    }

    fun isPdfEditorInstalled(): Boolean = app.util4.isPdfEditorInstalled(this)

    /** The ask's yes: the rating. */
    override fun onConfirm() {
        AppRateManager.getInstance(this).showRateDialog(this)
    }

    /** The ask's no: the result feedback form. */
    override fun onCancel2() {
        startActivity(Intent(this, ResultFeedbackActivity::class.java))
    }

    /** Saves again after the save-path sheet is confirmed. */
    class StoragePermissionCallback(private val activity: ResultActivity) : PathSaveDialog.PathSaveListener {
        override fun onPathChange() {
            shareWithPermission(activity, 1)
        }
    }

    /** Shows the new name once the rename dialog saved it. */
    class RenameCallback(private val activity: ResultActivity) : RenameAiDocumentDialog.RenameDocumentListener {
        override fun onRenamed(document: AiDocument, newName: String) {
            FileDataRepo.getInstance(activity).renameDocument(document, newName)
            activity.findViewById<TextView>(R.id.tv_result_name).text = newName
        }
    }

    companion object {
        /** mode 1 saves the document's PDF to the device; any other mode opens the share sheet. */
        fun shareWithPermission(activity: ResultActivity, mode: Int) {
            val doc = activity.currentDoc ?: return
            val helper = activity.shareHelper
            if (mode == 1) {
                helper.reset()
                helper.currentDocument = doc
                helper.aiFileList = doc.getResolvedAiFiles()
                helper.savePdf()
            } else {
                helper.setDocument(doc)
            }
        }

        /** Opens the installed PDF editor; source tells where the click came from (2 = result). */
        fun openInPdfEditor(activity: Activity, source: Int) {
            val intent = activity.packageManager.getLaunchIntentForPackage("pdf.reader.pdfviewer.pdfeditor")
            if (intent != null) {
                activity.startActivity(intent)
            } else {
                activity.openStoreListing(if (source == 2) "result" else "other")
            }
        }
    }
}
