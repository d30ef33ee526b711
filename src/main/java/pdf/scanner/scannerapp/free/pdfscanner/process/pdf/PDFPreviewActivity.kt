/*
 * Loads a document by id from FileDataRepo, lists its resolved pages in a vertical RecyclerView
 * through PdfPreviewAdapter, and wires the toolbar and signing buttons to throttled click actions
 * bound to this activity. Signing works in two stages. onSignatureSelected drops a PageOverlayView
 * sticker into the signature layer, where it can still be moved. finishSignatureEditing then moves
 * each sticker into the adapter's per-page views and records a scaled annotation per page in
 * signPositionsByDoc. onCancelSignature clears the layer instead. onActivityResult refreshes the
 * signature list, the watermark, or the page size and orientation when the screens this activity
 * starts return.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.pdf

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ai.file.model.AiDocument
import ai.file.model.AiFile
import app.click.DispatchAction
import app.click.PrimaryViewClickAction
import app.click.SecondaryViewClickAction
import app.clicklisteners.PageIndicatorBaseDialog
import app.crop.detect.ClickActionHandler
import app.crop.detect.ClickRouter
import app.crop.detect.MultiClickHandler
import app.data.AppSettings
import app.data.FileDataRepo
import app.debug.settings.AdViewBinder
import app.pdfpreview.PdfPreviewAdapter
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import guide.ViewClickAction
import overlay.PageOverlayView
import preview.ResponseDialog
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.SignatureAdapter
import pdf.scanner.scannerapp.free.pdfscanner.view.InterceptTouchEventRcv
import share.BaseShareActivity
import sticker.SignatureStickerView
import java.io.File

/**
 * Preview of a document as PDF pages, with sign and watermark (extras: "el_adi" document id,
 * "ee_frs" where signing was asked from, "ei_pm" what to open, "is_open_sign" start signing).
 */
class PDFPreviewActivity : BaseShareActivity(), SignatureAdapter.OnSignatureClickListener {

    /**
     * Stays null when the id lookup fails; initViews then finishes and initData returns early.
     */
    var currentDocument: AiDocument? = null
    /**
     * The same list is given to PdfPreviewAdapter, and finishSignatureEditing indexes it by
     * adapter position, so both must keep the same order.
     */
    var aiFileList: ArrayList<AiFile> = ArrayList()
    /**
     * Null until initViews has found the document.
     */
    var pageAdapter: PdfPreviewAdapter? = null

    /** Progress of the page rendering before a share. */
    var sharedHelper: PageIndicatorBaseDialog? = null

    /** Signatures placed on the pages, by page fileId. */
    val signPositionsByDoc = HashMap<Long, ArrayList<AdViewBinder.Annotation>>()

    /** The saved-signature strip and the signing bar, shown while signing. */
    val signListLayout: Lazy<View> = lazy { findViewById<View>(R.id.pdf_sign_list_layout) }
    /**
     * Both bars are looked up on the first read of value, not when the activity is constructed.
     */
    val signTopBar: Lazy<View> = lazy { findViewById<View>(R.id.pdf_sign_top_bar) }
    /**
     * Returns the same Lazy instance as signListLayout, so both names resolve to one view that is
     * looked up once.
     */
    val signatureEditPanel: Lazy<View>
        get() = signListLayout
    /**
     * Same Lazy as signTopBar.
     */
    val signatureToolbar: Lazy<View>
        get() = signTopBar

    /** Where signing was started from (1 img, 2 tools, 3 result, 4 edit, 5 pdf menu, else pdf). */
    fun getSignFrom(): Int = intent.getIntExtra("ee_frs", 0)

    /**
     * Calls findViewById on every call; no reference is cached.
     */
    fun getPdfRecycler(): InterceptTouchEventRcv = findViewById(R.id.pdf_recycler)

    /**
     * Another name for the same recycler.
     */
    fun getPreviewContainer(): InterceptTouchEventRcv = getPdfRecycler()

    fun getSignRecycler(): RecyclerView = findViewById(R.id.pdf_sign_recycler)

    /** The layer over the pages that holds the signatures being placed. */
    fun getSignatureLayer(): FrameLayout = findViewById(R.id.pdf_signature_layer)

    override fun getLayoutId(): Int = R.layout.activity_pdf_preview

    /**
     * A missing "el_adi" extra makes the lookup use 0L. When no document is found, the activity
     * finishes before any adapter is created.
     */
    override fun initViews() {
        val document = FileDataRepo.getInstance(this).findDocumentById(intent.getLongExtra("el_adi", 0L))
        currentDocument = document
        if (document == null) {
            finish()
            return
        }
        aiFileList = document.getResolvedAiFiles()
        pageAdapter = PdfPreviewAdapter(this, aiFileList, document, this)
    }

    /**
     * Guards against the case where initViews already called finish for a missing document.
     */
    override fun initData() {
        if (currentDocument == null) return
        getPdfRecycler().layoutManager = LinearLayoutManager(this)
        getPdfRecycler().adapter = pageAdapter
        // Each button goes through setDefaultThrottledClickListener with an action object bound to
        // this activity, so rapid taps are throttled.
        setDefaultThrottledClickListener(PrimaryViewClickAction(this, 3), findViewById(R.id.pdf_back))
        setDefaultThrottledClickListener(ViewClickAction(this, 3), findViewById(R.id.pdf_share))
        setDefaultThrottledClickListener(ClickActionHandler(this, 4), findViewById(R.id.pdf_sign))
        setDefaultThrottledClickListener(ClickRouter(this, 5), findViewById(R.id.pdf_watermark))
        setDefaultThrottledClickListener(DispatchAction(this, 3), findViewById(R.id.pdf_sign_done))
        setDefaultThrottledClickListener(SecondaryViewClickAction(this, 3), findViewById(R.id.pdf_sign_cancel))
        setDefaultThrottledClickListener(MultiClickHandler(this, 2), findViewById(R.id.pdf_sign_add))
        // Only this button uses a plain listener. The dialog's callback is given this activity.
        findViewById<View>(R.id.pdf_more).setOnClickListener {
            ResponseDialog().apply { callback = ResponseDialog.Callback(this@PDFPreviewActivity) }
                .showDialog(supportFragmentManager)
        }
        // Share starts disabled unless the adapter already reports a checked page.
        updateToolsState()
        AnalyticsLogger.logEvent("pdf_preview", "pdf_preview_show")
        // Launcher sets this flag when mode is 8. The same action as the pdf_sign button runs
        // here, with no view passed.
        if (intent.getBooleanExtra("is_open_sign", false)) {
            ClickActionHandler(this, 4).invoke(null)
        }
        // Mode 4 (the tools' watermark picker) opens the watermark editor.
        if (intent.getIntExtra("ei_pm", 0) == 4) openWatermark()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // A new signature was drawn: the list is reloaded and the newest one is placed.
            requestCode == 21201 && resultCode == Activity.RESULT_OK -> {
                val paths = FileDataRepo.getInstance(this).listSignPics(this)
                (getSignRecycler().adapter as? SignatureAdapter)?.let {
                    it.signatures = paths
                    it.notifyDataSetChanged()
                }
                paths.firstOrNull()?.let { onSignatureSelected(it) }
            }
            // The watermark editor saved: the pages show the saved watermark.
            requestCode == 117 && resultCode == 299 -> {
                pageAdapter?.let {
                    // The adapter takes the watermark currently saved in AppSettings and rebinds
                    // every page.
                    it.watermark = AppSettings.getInstance(this).getWdData()
                    it.notifyDataSetChanged()
                }
                // Rebinding does not change the checks, but the share state is read again here.
                updateToolsState()
            }
            // PDF settings changed: the pages are laid out again with the new size and orientation.
            requestCode == 178 && resultCode == 511 -> {
                // Returning here exits onActivityResult; it is safe because this is the last
                // branch.
                val document = currentDocument ?: return
                pageAdapter?.let {
                    it.orientation = document.pdfPageOrientationType
                    it.pageSize = document.pdfPageSizeType
                    // Setting the same adapter again makes the RecyclerView drop and rebind every
                    // row, so the new orientation and size take effect.
                    getPdfRecycler().adapter = it
                }
            }
        }
    }

    /** Opens the watermark editor on the first page. */
    fun openWatermark() {
        // A document with no pages opens nothing.
        val first = aiFileList.firstOrNull() ?: return
        val intent = Intent(this, EditWatermarkActivity::class.java)
        intent.putExtra("el_afi", first.fileId)
        // Request 117 is matched in onActivityResult, and only result 299 reloads the watermark.
        startActivityForResult(intent, 117)
    }

    /** Share needs at least one checked page. */
    fun updateToolsState() {
        // With no adapter, or with every page unchecked, share is disabled and drawn at half
        // alpha.
        val anyChecked = pageAdapter?.checked?.any { it } ?: false
        findViewById<View>(R.id.pdf_share)?.apply {
            isEnabled = anyChecked
            alpha = if (anyChecked) 1f else 0.5f
        }
    }

    /** Leaves signing without placing the signatures in the layer. */
    fun onCancelSignature(from: String) {
        signListLayout.value.visibility = View.GONE
        signTopBar.value.visibility = View.GONE
        // Stickers not yet placed are discarded with the layer's children.
        getSignatureLayer().removeAllViews()
        getPdfRecycler().setInterceptTouchEvent(false)
        // The event name ends with the caller's tag, for example "signature_cancel_" plus from.
        AnalyticsLogger.logSignature("signature_cancel_$from")
    }

    /**
     * Puts each signature of the layer on the page under its centre: the view moves into that
     * page's overlay and its position is kept for the share render.
     */
    fun finishSignatureEditing() {
        val layer = getSignatureLayer()
        val recycler = getPdfRecycler()
        val adapter = pageAdapter
        // The children are collected before removeAllViews, which empties the layer. Only
        // PageOverlayView children are kept.
        val stickers = (0 until layer.childCount).map { layer.getChildAt(it) }.filterIsInstance<PageOverlayView>()
        layer.removeAllViews()
        // Without an adapter, the stickers just removed are dropped.
        if (adapter == null) return
        val pad = SignatureStickerView.padding
        for (sticker in stickers) {
            // Tests the sticker's centre: x 100 and width 200 give 200. With no row under that
            // point, the sticker is dropped, because it is already out of the layer.
            val row = recycler.findChildViewUnder(sticker.x + sticker.width / 2f, sticker.y + sticker.height / 2f) ?: continue
            val position = recycler.getChildAdapterPosition(row)
            // Skips RecyclerView.NO_POSITION (-1) and any position past the page list.
            if (position !in aiFileList.indices) continue
            val page = aiFileList[position]
            // View.x already includes translationX, so the offset is taken from it and translation
            // is reset to zero below. For example, x 150 with row.left 20 gives leftMargin 130,
            // the same spot on screen.
            val x = sticker.x - row.left
            val y = sticker.y - row.top
            sticker.translationX = 0f
            sticker.translationY = 0f
            sticker.layoutParams = RelativeLayout.LayoutParams(sticker.width, sticker.height).apply {
                leftMargin = x.toInt()
                topMargin = y.toInt()
            }
            // Stops dragging and clears the selection, so the placed signature is fixed.
            sticker.setOnTouchListener(null)
            sticker.isSelected = false
            // Pages are keyed by fileId, and the list for a page is created on its first
            // signature.
            adapter.viewsByPageId.getOrPut(page.fileId) { ArrayList() }.add(sticker)
            // The scale maps the bitmap onto the sticker minus its padding on both sides. Width
            // 220, pad 10 and a 400 px bitmap give 200/400 = 0.5.
            val matrix = Matrix().apply {
                setScale(
                    (sticker.width - pad * 2f) / sticker.bitmap.width,
                    (sticker.height - pad * 2f) / sticker.bitmap.height
                )
            }
            signPositionsByDoc.getOrPut(page.fileId) { ArrayList() }
                .add(AdViewBinder.Annotation(row.width.toFloat(), x + pad, y + pad, sticker.bitmap, matrix))
            // Rebinds only this row so that its overlay shows the new view.
            adapter.notifyItemChanged(position)
        }
    }

    /** A saved signature is put in the middle of the signature layer, half its size, to be dragged. */
    override fun onSignatureSelected(signaturePath: String) {
        // A file that cannot be decoded adds nothing.
        val bitmap = BitmapFactory.decodeFile(signaturePath) ?: return
        val pad = SignatureStickerView.padding
        val sticker = PageOverlayView(this, bitmap)
        // Half the bitmap plus padding on each side: a 400x200 bitmap with pad 10 gives 220x120.
        sticker.layoutParams = FrameLayout.LayoutParams(
            bitmap.width / 2 + pad * 2, bitmap.height / 2 + pad * 2, Gravity.CENTER
        )
        val layer = getSignatureLayer()
        // Only the new sticker stays selected.
        for (i in 0 until layer.childCount) layer.getChildAt(i).isSelected = false
        sticker.isSelected = true
        layer.addView(sticker)
        AnalyticsLogger.logSignature("signature_addold")
    }

    override fun onSignDeleteClick(signaturePath: String) {
        val file = File(signaturePath)
        // Deletes only when the file exists; the delete result is ignored. The list is then
        // reloaded from disk in either case.
        if (file.exists()) file.delete()
        (getSignRecycler().adapter as? SignatureAdapter)?.let {
            it.signatures = FileDataRepo.getInstance(this).listSignPics(this)
            it.notifyDataSetChanged()
        }
        AnalyticsLogger.logSignature("signature_delete")
    }

    /**
     * Mode 8 also sets "is_open_sign", and mode 4 opens the watermark editor in initData.
     */
    object Launcher {
        fun start(activity: Activity, docId: Long, signFrom: Int, mode: Int) {
            activity.startActivity(
                Intent(activity, PDFPreviewActivity::class.java)
                    .putExtra("el_adi", docId)
                    .putExtra("ee_frs", signFrom)
                    .putExtra("ei_pm", mode)
                    .putExtra("is_open_sign", mode == 8)
            )
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
        const val STATIC_INIT = 0
        const val classInitMarker = 0

        /**
         * start and launch both forward to Launcher.start with the same arguments.
         */
        fun start(activity: Activity, docId: Long, signFrom: Int, mode: Int) =
            Launcher.start(activity, docId, signFrom, mode)

        fun launch(activity: Activity, docId: Long, signFrom: Int, mode: Int) =
            Launcher.start(activity, docId, signFrom, mode)
    }
}
