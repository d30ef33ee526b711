/*
 * Lets the user pick a page size from a list, starting from the size named in the "es_ppst" intent
 * extra. initViews parses that name and builds the adapter, and initData, which needs the adapter,
 * attaches it to the list and wires the back and done buttons.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting

import ai.document.actions.ActivityClickDispatcher
import ai.document.actions.MoreOptionsClickListener
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import pagesetup.AppConstants
import pdf.scanner.scannerapp.free.pdfscanner.R
import ui.PageSizeAdapter

class PDFPageSizeSettingActivity : BaseStatusBarActivity() {
    lateinit var adapter: PageSizeAdapter
    var pageSize = AppConstants.A4

    /** The size the screen was opened with. */
    val originalPageSize: AppConstants
        get() = pageSize

    /**
         * @return content view layout id
         */
    public override fun getLayoutId(): Int = R.layout.activity_pdf_page_size_setting
    public override fun initViews() {
        val eps: String? = intent.getStringExtra("es_ppst")
        // A missing, empty or unknown name leaves pageSize at A4, because valueOf throws for names
        // that are not in AppConstants and the error is only printed.
        if (eps != null && eps.length > 0) {
            try {
                pageSize = AppConstants.valueOf(eps)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        adapter = PageSizeAdapter(this, pageSize)
    }

    public override fun initData() {
        val rvList: RecyclerView = findViewById<RecyclerView>(R.id.rv_page_size)
        rvList.setLayoutManager(LinearLayoutManager(this))
        rvList.setAdapter(adapter)
        findViewById<View>(R.id.iv_back).setOnClickListener(MoreOptionsClickListener(this, 3))
        findViewById<View>(R.id.btn_done).setOnClickListener(ActivityClickDispatcher(this, 3))
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
