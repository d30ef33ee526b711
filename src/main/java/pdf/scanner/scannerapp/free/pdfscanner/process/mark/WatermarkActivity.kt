/*
 * Shows a document's pages in a vertical list with a watermark preview and lets the user open the
 * watermark editor, then share or finish. initViews reads the flow type from the intent, fills
 * selectedFiles from a stored document, a single stored file or the cached current document, and
 * builds the adapter over that list. initData then wires the list, the page counter and the click
 * listeners. onResume may open EditWatermarkActivity with request code 117, and onActivityResult
 * reloads the watermark data from AppSettings when the editor answers. updateStatusText and
 * updateToolsState both read the adapter's hasWatermarkText, so they are called again after each
 * adapter change.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.mark

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import android.widget.LinearLayout
import android.widget.TextView
import app.clicklisteners.DimmedDialog
import app.cachefile.CacheFileHelper
import app.click.ClickActions
import app.click.MoreClickActions
import app.click.ViewActionHandler
import app.click.ViewActionLambda
import app.click.ViewClickHandler2
import androidx.core.content.ContextCompat as ColorResolver
import app.filter.ui.LazyViewSupplier as FilterTypeConverter
import app.data.AppSettings
import app.data.FileDataRepo
import app.clicklisteners.PageIndicatorBaseDialog
import app.ui.factory.LazySerializerProvider
import app.ui.factory.LazyValueProvider
import app.ui.factory.LazyViewProvider
import app.ui.factory.LazyViewSupplier
import app.view.lookup.ViewLookup
import ai.file.model.AiDocument
import ai.file.model.AiFile
import pdf.scanner.scannerapp.free.pdfscanner.R
import share.BaseShareActivity
import app.tasks.ElementMapper
import app.tasks.FactoryTask
import app.tasks.WatermarkPageAdapter
import app.util4.AnalyticsLogger
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import filtertype.FilterType2 as MarkGroup

class WatermarkActivity : BaseShareActivity() {

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmField
        val STATIC_INIT = 0
    }

    /**
     * Each view below is resolved on first access rather than at construction, and the result is
     * cast to the expected widget type.
     */
    private val recyclerView: RecyclerView by lazy { ViewLookup(this, 2)() as RecyclerView }
    private val backButtonLayout: LinearLayout by lazy { LazyViewSupplier(this, 1)() as LinearLayout }
    private val toolsLayout: LinearLayout by lazy { LazyViewProvider(this, 1)() as LinearLayout }
    private val saveLayout: LinearLayout by lazy { FilterTypeConverter(this, 2)() as LinearLayout }
    private val doneView: View by lazy { LazyValueProvider(this, 1)() as View }
    private val statusText: TextView by lazy { LazySerializerProvider(this, 1)() as TextView }
    private val pageCounterText: TextView by lazy { ElementMapper(this, 0)() as TextView }
    val shareLayout = lazy(FactoryTask(0))

    var album: AiDocument? = null
    var adapter: WatermarkPageAdapter? = null
    val selectedFiles = arrayListOf<AiFile>()
    /**
     * Overwritten from the "ei_ft" extra in initViews: 2 loads one stored file, 3 loads the cached
     * current document, and 1 or 4 load a whole stored document. Any other value leaves
     * selectedFiles empty.
     */
    var flowType: Int = 1
    /**
     * Starts true for a fresh instance and is cleared after the first onResume or a state restore,
     * so the editor is opened automatically at most once.
     */
    private var shouldReopen = true

    var watermarkPanel: PageIndicatorBaseDialog? = null

    /** The pages shown (same list as [selectedFiles]). */
    val files: ArrayList<AiFile>
        get() = selectedFiles

    /** Share: the pages with the watermark drawn on them go to the share sheet. */
    suspend fun shareWatermarkedPdf() {
        kotlinx.coroutines.coroutineScope { app.tasks.SharePdfCoroutine(this@WatermarkActivity).invoke(this) }
    }

    /** Done: the watermark is written to the pages (or handed back to the caller) and the screen closes. */
    suspend fun finishAddWatermark() {
        kotlinx.coroutines.coroutineScope { app.tasks.FinishAddWatermarkCoroutine(this@WatermarkActivity).invoke(this) }
    }

    override fun getLayoutId(): Int = R.layout.activity_watermark

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the pair 117/299 triggers a reload, with 117 matching the request code used in
        // onResume. Any other result leaves the adapter and the views as they were.
        if (requestCode == 117 && resultCode == 299) {
            adapter?.let { adp ->
                val appSettings = AppSettings.FACTORY.getInstance(this)
                // The new watermark data applies to every page, so the whole list is redrawn
                // rather than a single item.
                adp.watermarkData = appSettings.getWdData()
                adp.notifyDataSetChanged()
            }
            updateStatusText()
            updateToolsState()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Clearing the flag keeps onResume from opening the editor again after the activity is
        // recreated from saved state.
        shouldReopen = false
    }

    override fun onResume() {
        super.onResume()
        // Comparing with false means a null adapter never opens the editor, and an empty page list
        // skips it through firstOrNull.
        if (shouldReopen && adapter?.hasWatermarkText() == false) {
            selectedFiles.firstOrNull()?.let { aiFile ->
                when (flowType) {
                    // Pages in flow 3 come from the cache and are passed by relativePath under
                    // "es_afrp". The other flows pass the stored fileId under "el_afi".
                    3 -> {
                        val afrp = aiFile.relativePath
                        val intent = Intent(this, EditWatermarkActivity::class.java)
                        intent.putExtra("es_afrp", afrp)
                        startActivityForResult(intent, 117)
                    }

                    else -> {
                        val afi = aiFile.fileId
                        val intent = Intent(this, EditWatermarkActivity::class.java)
                        intent.putExtra("el_afi", afi)
                        startActivityForResult(intent, 117)
                    }
                }
            }
        }
        // Cleared whether or not the editor was launched, so returning from it later does not
        // launch it again.
        shouldReopen = false
    }

    override fun initViews() {
        flowType = intent.getIntExtra("ei_ft", 1)
        when (flowType) {
            2 -> {
                // Missing ids default to 0L. If a lookup returns null, album stays null or the
                // list stays empty, and no error is raised.
                val adi = intent.getLongExtra("el_adi", 0L)
                val album1 = FileDataRepo.getInstance(this).findDocumentById(adi)
                val afi = intent.getLongExtra("el_afi", 0L)
                val aiFile = FileDataRepo.getInstance(this).findFileById(afi)
                // This flow shows only the one requested file, not every page of the document.
                aiFile?.let { selectedFiles.add(aiFile) }
                album = album1
            }

            3 -> {
                val document = CacheFileHelper.getInstance(this).currentDocument
                document?.resolvedAiFiles?.let { selectedFiles.addAll(it) }
                album = document
            }

            1, 4 -> {
                val adi = intent.getLongExtra("el_adi", 0L)
                val album1 = FileDataRepo.getInstance(this).findDocumentById(adi)
                album1?.resolvedAiFiles?.let { selectedFiles.addAll(it) }
                album = album1
            }
        }
        adapter = WatermarkPageAdapter(
            this,
            selectedFiles
        )

        // The optional filter string is parsed into the adapter's helper. An absent or empty value
        // leaves the helper unchanged.
        if (intent.hasExtra("es_ft")) {
            val filterType = intent.getStringExtra("es_ft").orEmpty()
            if (filterType.isNotEmpty()) {
                val markGroup = MarkGroup.Companion.parse(filterType)
                adapter?.let { adp ->
                    adp.helper = markGroup
                    adp.notifyDataSetChanged()
                }
            }
        }

        AnalyticsLogger.logWatermark("wtmk_preview_show")
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        updateToolsState()
        updateStatusText()

        findViewById<View>(2131362562)?.setThrottledClickListener(600L, ViewActionLambda(this, 2))

        val layoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = layoutManager
        (recyclerView.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        // With a single page there is nothing to separate, so the divider is added only for two or
        // more pages.
        if (selectedFiles.size > 1) {
            val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            ColorResolver.getDrawable(this, R.drawable.vertical_divider)?.let { drawable ->
                divider.setDrawable(drawable)
            }
            recyclerView?.addItemDecoration(divider)
        }
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val first = layoutManager.findFirstVisibleItemPosition()
                val firstExactly = layoutManager.findFirstCompletelyVisibleItemPosition()
                // A fully visible page wins. If none is fully visible, the call returns a negative
                // position and the first partly visible page is used instead. For example, with
                // page index 2 cut off and index 3 fully shown, the counter reads "4/N".
                val lastSelectedPagePosition = if (firstExactly >= DEFAULT_INDEX) firstExactly else first
                // The counter is refreshed only when the scroll state changes, not on every
                // scrolled pixel.
                pageCounterText.text = "${lastSelectedPagePosition + 1}/${layoutManager.itemCount}"
            }
        })
        // The adapter is already attached, so itemCount is the page count; with five pages this
        // reads "1/5".
        pageCounterText.text = "1/${layoutManager.itemCount}"
        pageCounterText.visibility = if (selectedFiles.size == 1) View.GONE else View.VISIBLE

        backButtonLayout?.setThrottledClickListener(600L, ViewClickHandler2(this, 4))
        setDefaultThrottledClickListener(ClickActions(this, 3), toolsLayout)
        setDefaultThrottledClickListener(MoreClickActions(this, 4), doneView)
        setDefaultThrottledClickListener(ViewActionHandler(this, 3), saveLayout)
        updateStatusText()
        updateToolsState()
    }

    /**
     * A null adapter counts as having no watermark text, so the "add" prompt is shown.
     */
    fun updateStatusText() {
        statusText?.text = resources.getString(
            if (adapter?.hasWatermarkText() == true) R.string.activity_watermark_tap_tools_to_change_watermark else R.string.activity_watermark_tap_tools_to_add_watermark
        )
    }

    fun updateToolsState() {
        // A null adapter is treated as having no text, which leaves the tools disabled.
        val hasText = adapter?.hasWatermarkText() ?: false
        toolsLayout.isEnabled = hasText
        toolsLayout.apply {
            alpha = if (hasText) 1f else 0.5f
            // Disabling a layout does not disable its children in Android, so each child is
            // switched separately to stop taps reaching it.
            for (index in 0 until childCount) {
                getChildAt(index).isEnabled = hasText
            }
        }
    }

}
