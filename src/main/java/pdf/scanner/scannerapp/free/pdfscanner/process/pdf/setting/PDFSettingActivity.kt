/*
 * Shows and edits the page size and orientation of one stored document. initViews loads the
 * document by the "el_adi" id, and initData wires the back, page size and orientation rows and
 * fills in the labels. Both the orientation popup callback and the page size result handled here
 * write the new value to the document, save it, set result 511 and store the value as the app
 * default.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting

import ai.document.actions.ActionHandler
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ads2.BaseStatusBarActivity
import app.click.SecondaryViewClickAction
import app.data.AppSettings
import app.data.FileDataRepo
import app.http.plugins.ClickHandler
import ai.file.model.AiDocument
import pagesetup.AppConstants
import pagesetup.PageOrientation
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.language.AppPreferences
import app.strings.ResourceStrings
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener

class PDFSettingActivity : BaseStatusBarActivity() {
    var document: AiDocument? = null

    /**
     * Each lazy view is looked up once on first use and that result is kept even when it is null,
     * so the first access must come after the layout is set.
     */
    val pageSizeText: TextView? by lazy {
        findViewById<TextView>(R.id.tv_page_size)
    }
    val orientationText: TextView? by lazy {
        findViewById<TextView>(R.id.tv_orientation)
    }
    val ivOrientationArrow: View? by lazy {
        findViewById<ImageView>(R.id.iv_orientation_arrow)
    }
    val pageSizeRow: View? by lazy {
        findViewById<View>(R.id.ll_page_size)
    }
    val orientationRow: View? by lazy {
        findViewById<View>(R.id.ll_orientation)
    }
    /**
         * @return content view resource id
         */
    public override fun getLayoutId(): Int = R.layout.activity_pdf_setting

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result of 3101 for request 108 that carries a page size name in "es_ppst" is
        // applied.
        if (requestCode == 108 && resultCode == 3101) {
            val pageSize: String? = data?.getStringExtra("es_ppst")
            if (pageSize != null && pageSize.length > 0) {
                try {
                    // valueOf runs first, so an unknown name throws before anything is changed,
                    // and the error is only printed.
                    val type: AppConstants = AppConstants.valueOf(pageSize)
                    if (document != null) {
                        document!!.pdfPageSizeType = type
                    }
                    updateLabels()
                    if (document != null) {
                        FileDataRepo.getInstance(this).updateDocument(document!!)
                    }
                    setResult(511)
                    val settings: AppSettings = AppSettings.get(this)
                    settings.setPageSize(type)
                    AppPreferences.get(this).putString("pp_size", type.name)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        // Logged on every resume, not only on the first display.
        AnalyticsLogger.getInstance().logPdfSettings("pdfsettings_show")
    }

    public override fun initViews() {
        // get from intent
        val dataId: Long = getIntent().getLongExtra("el_adi", 0L)
        // Stays null when no document has that id; updateLabels then leaves the labels untouched
        // and no document is saved.
        document = FileDataRepo.getInstance(this).findDocumentById(dataId)
        AnalyticsLogger.getInstance().logPdfSettings("pdfdisplay_show")
    }

    public override fun initData() {
        setDefaultThrottledClickListener(SecondaryViewClickAction(this, 4), findViewById<View>(R.id.iv_back))
        setDefaultThrottledClickListener(ActionHandler(this, 6), pageSizeRow!!)
        setDefaultThrottledClickListener(ClickHandler(this, 4), orientationRow!!)
        updateLabels()
    }
    fun updateLabels() {
        if (document == null) {
            return
        }
        val orientation: PageOrientation = document!!.pdfPageOrientationType
        // Orientations other than PORTRAIT and LANDSCAPE are shown with the labelBest string.
        orientationText!!.setText(when(orientation) {
                    PageOrientation.PORTRAIT -> ResourceStrings.labelForSort(PageOrientation.PORTRAIT, this)
                    PageOrientation.LANDSCAPE -> ResourceStrings.labelForSort(PageOrientation.LANDSCAPE, this)
                    else -> getString(R.string.labelBest)
                })
        pageSizeText!!.setText(ResourceStrings.labelForType(document!!.pdfPageSizeType, this))
    }
}
