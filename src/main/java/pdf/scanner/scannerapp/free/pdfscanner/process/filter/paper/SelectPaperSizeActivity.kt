/*
 * Shows a list of paper sizes to pick from, starting at the size saved in AppSettings. initViews
 * reads that size and builds the adapter. initData then attaches the adapter to the RecyclerView
 * and wires the add and close buttons to listeners that get this activity and the codes 2 and 1.
 * initViews must therefore run first, or the lateinit adapter is unset.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper

import ai.document.actions.AddOrClearClickListener
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import app.data.AppSettings
import document.DocumentGroup
import app.filter.ui.ActionClickListener
import app.paper.PaperSizeAdapter
import pdf.scanner.scannerapp.free.pdfscanner.R

class SelectPaperSizeActivity : BaseStatusBarActivity() {

    companion object {
        const val DEFAULT_INDEX = 0

        /** Opens the picker; a changed size comes back as result 3102. */
        fun start(activity: android.app.Activity, requestCode: Int) {
            activity.startActivityForResult(android.content.Intent(activity, SelectPaperSizeActivity::class.java), requestCode)
        }
    }

    lateinit var adapter: PaperSizeAdapter
    /**
     * Holds A4 until initViews replaces it with the value from getFic, which is also handed to the
     * adapter.
     */
    var selectedPaperSize: DocumentGroup = DocumentGroup.A4

    override fun getLayoutId(): Int {
        return R.layout.select_paper_size_dialog
    }

    override fun initViews() {
        val preferenceStore = AppSettings.getInstance(this)
        selectedPaperSize = preferenceStore.getFic()
        adapter = PaperSizeAdapter(this, selectedPaperSize)
    }

    override fun initData() {
        val paperSizeRecycleView = findViewById<RecyclerView>(R.id.paper_size_list_view)
        val layoutManager = LinearLayoutManager(this)
        paperSizeRecycleView.layoutManager = layoutManager
        paperSizeRecycleView.adapter = adapter


        val addButton = findViewById<View>(R.id.add_button)
        val negativeClick = AddOrClearClickListener(this, 2)
        addButton.setOnClickListener(negativeClick)


        val closeButton = findViewById<View>(R.id.close_button)
        val positiveClick = ActionClickListener(this, 1)
        closeButton.setOnClickListener(positiveClick)
    }
}
