/*
 * Runs a search screen with two states. With no query text and no tag it shows a panel of shortcut
 * rows; otherwise it shows a RecyclerView whose SearchResultAdapter filters by text and tag.
 * performSearch chooses the state and runs on every text edit, at the end of initData, when
 * backspace clears the tag, and on resume when CacheFlags is dirty. The panel walks the whole
 * folder tree from the repository root to decide which rows appear, then logs an event for each
 * visible row. After searchTag changes, updateSearchTag must run to refresh the chip and the clear
 * button.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function.search

import app.filter.ui.ActionClickListener2 as ClearClickListener
import analytics.EventLogger
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cachefile.CacheFlags
import app.ui.callbacks.ActionClickListener2
import app.ui.callbacks.ActivityClickListener
import app.ui.callbacks.DelayedActionRunnable
import app.ui.callbacks.MenuClickListener
import app.config2.AppRateManager
import app.data.AppSettings
import app.data.FileDataRepo
import app.crop.detect.OpenDocsClickListener
import app.crop.detect.ViewClickListener
import androidx.core.content.res.ResourcesCompat
import app.log.ErrorLogger
import ai.file.model.AiDocument
import ai.file.model.AiFile
import ai.file.model.MelbeNo
import pdf.scanner.scannerapp.free.pdfscanner.R
import app.melbeno.ui.SearchResultAdapter
import share.BaseShareActivity
import java.util.LinkedList

class FileSearchActivity : BaseShareActivity() {
    lateinit var listAdapter: SearchResultAdapter
    lateinit var listRCV: RecyclerView
    lateinit var notFoundLayout: View
    lateinit var searchTextET: EditText
    lateinit var searchTagTV: TextView

    lateinit var clearView: View
    lateinit var searchTextEmptyLayout: ViewGroup

    /**
     * Null means no tag; 1 to 4 get a chip label in updateSearchTag, and the value is passed to
     * applyFilter as is.
     */
    var searchTag: Int? = null

    override fun getLayoutId(): Int
        = R.layout.activity_file_search

    /**
     * Backspace with an already empty field removes the tag instead of deleting text, then
     * refreshes the chip and reruns the search; the event is passed to super in every case.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && searchTag != null) {
            val editableText = searchTextET.text
            if (editableText == null || editableText.length == 0) {
                searchTag = null
                updateSearchTag()
                performSearch()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        AppRateManager.getInstance(this).tryShowRatePrompt(this)
        // Reruns the search on return to the screen so the results reflect data changed elsewhere;
        // the dirty flag is not cleared here.
        if (CacheFlags.getInstance().dirty) {
            performSearch()
        }
    }

    override fun initViews() {
        // The adapter is only created here; performSearch attaches it to the RecyclerView the
        // first time a query or tag is present.
        this.listAdapter = SearchResultAdapter(this, this)
    }

    override fun initData() {
        this.searchTextET = findViewById(R.id.search_edit_text)
        this.searchTagTV = findViewById(R.id.search_tag_view)
        this.clearView = findViewById(R.id.clear_text_btn)
        this.notFoundLayout = findViewById(R.id.search_result_empty_layout)
        this.searchTextEmptyLayout = findViewById(R.id.search_empty_layout)

        // Each clickable view gets a listener object holding this activity and an integer code;
        // what a click does is decided inside those listener classes.
        findViewById<View>(R.id.cancel_btn).setOnClickListener(
            ViewClickListener(
                this,
                2
            )
        )

        this.searchTextEmptyLayout.findViewById<View>(R.id.view_name_result_layout)
            .setOnClickListener(
                ActivityClickListener(
                    this,
                    3
                )
            )
        this.searchTextEmptyLayout.findViewById<View>(R.id.view_doc_result_layout)
            .setOnClickListener(
                OpenDocsClickListener(
                    this,
                    1
                )
            )
        this.searchTextEmptyLayout.findViewById<View>(R.id.view_ocr_result_layout)
            .setOnClickListener(
                ActionClickListener2(
                    this,
                    2
                )
            )
        this.searchTextEmptyLayout.findViewById<View>(R.id.view_note_result_layout)
            .setOnClickListener(
                MenuClickListener(
                    this,
                    2
                )
            )

        this.listRCV = findViewById(R.id.recycler_view)
        this.listRCV.layoutManager = LinearLayoutManager(this)
        // ClearClickListener is an import alias for app.filter.ui.ActionClickListener2, a
        // different class from the app.ui.callbacks.ActionClickListener2 used on the OCR row.
        this.clearView.setOnClickListener(
            ClearClickListener(
                this,
                2
            )
        )
        this.searchTextET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // && binds tighter than ||, so the clear button shows when the text is non-empty
                // or a tag is set; INVISIBLE keeps its space here, whereas updateSearchTag uses
                // GONE.
                if (editable != null && editable.length != 0 || searchTag != null) {
                    clearView.visibility = View.VISIBLE
                } else {
                    clearView.visibility = View.INVISIBLE
                }
                // Every keystroke reruns the search, either refiltering the list or rebuilding the
                // empty-state panel.
                performSearch()
                val textView = searchTextET
                // The typeface depends only on whether the field is empty (numeric font ids of the
                // original table mapped to the two weights of one family here).
                val i = if (editable == null || editable.length == 0) R.font.ag_regular else R.font.ag_medium
                textView.typeface = ResourcesCompat.getFont(this@FileSearchActivity, i)
            }
        })
        // Posting queues the runnable on the UI thread, so it runs after initData returns rather
        // than during view setup.
        this.searchTextET.post(
            DelayedActionRunnable(
                this, 1
            )
        )
        // On a screen with an empty field and no tag, these two calls hide the chip and the clear
        // button and show the empty-state panel.
        updateSearchTag()
        performSearch()
    }

    fun updateEmptyStateVisibility() {
        val pendingFolders = LinkedList<MelbeNo>()
        val folders: MutableList<MelbeNo> = ArrayList()
        val documents: MutableList<AiDocument> = ArrayList()
        pendingFolders.add(FileDataRepo.getInstance(this).rootFolder)
        // 逐层遍历全部文件夹，收集所有文件夹与文档
        while (pendingFolders.peek() != null) {
            val folder = pendingFolders.pop()
            val subFolders: ArrayList<MelbeNo> = ArrayList<MelbeNo>(folder.melbeNoList)
            run {
                val subFolderCount: Int = subFolders.size
                var subFolderIndex = 0
                while (subFolderIndex < subFolderCount) {
                    val subFolder = subFolders[subFolderIndex]
                    pendingFolders.add(subFolder)
                    // folders gets every folder below the root but never the root itself, while
                    // documents also get the root's own documents. For example, a root with no
                    // subfolders and two documents hides the name row and shows the document row.
                    folders.add(subFolder)
                    ++subFolderIndex
                }
            }

            val folderDocuments = ArrayList<AiDocument>(folder.aiDocumentList)
            val documentCount: Int = folderDocuments.size
            var documentIndex = 0
            while (documentIndex < documentCount) {
                val document = folderDocuments[documentIndex]
                documents.add(document)
                documentIndex++
            }
        }
        val nameResultLayout = searchTextEmptyLayout.findViewById<View?>(R.id.view_name_result_layout)
        if (nameResultLayout != null) {
            nameResultLayout.visibility = if (folders.size > 0) View.VISIBLE else View.GONE
        }
        val docResultLayout = this.searchTextEmptyLayout.findViewById<View?>(R.id.view_doc_result_layout)
        if (docResultLayout != null) {
            docResultLayout.visibility = if (documents.size > 0) View.VISIBLE else View.GONE
        }
        val documentsSnapshot: MutableList<AiDocument> = ArrayList<AiDocument>(documents)
        var hasNote = false
        var hasOcrText = false
        run {
            var documentIndex: Int = 0
            val documentCount: Int = documentsSnapshot.size
            while (documentIndex < documentCount) {
                // hasNote records any non-empty note and hasOcrText any OCR result with non-null text,
                // even empty text. The scan stops as soon as both are true.
                val aiFileList: MutableList<AiFile> = ArrayList<AiFile>(documentsSnapshot[documentIndex].aiFileList)
                var pageIndex: Int = 0
                val pageCount: Int = aiFileList.size
                while (pageIndex < pageCount) {
                    val page = aiFileList[pageIndex]
                    // Once a flag is true it is not recomputed, so a later page cannot turn it
                    // back to false.
                    if (!hasOcrText) {
                        val ocrResult = page.ocrResult
                        hasOcrText = ocrResult != null && ocrResult.detectText != null
                    }
                    if (!hasNote) {
                        val note = page.note
                        hasNote = note != null && note.length != 0
                    }
                    if (hasNote && hasOcrText) {
                        break
                    }
                    ++pageIndex
                }
                if (hasNote && hasOcrText) {
                    break
                }
                ++documentIndex
            }
        }

        val noteResultLayout =
            this.searchTextEmptyLayout.findViewById<View?>(R.id.view_note_result_layout)
        if (noteResultLayout != null) {
            noteResultLayout.visibility = if (hasNote) View.VISIBLE else View.GONE
        }
        val ocrResultLayout = this.searchTextEmptyLayout.findViewById<View?>(R.id.view_ocr_result_layout)
        if (ocrResultLayout != null) {
            ocrResultLayout.visibility =
                if (hasOcrText && AppSettings.getInstance(this).isOcrEnabled(this)) View.VISIBLE else View.GONE
        }

        // These lookups go through the activity rather than searchTextEmptyLayout but use the same
        // ids; this method runs on every refresh of the empty state, so each event can be logged
        // many times per visit.
        val nameRow = this.findViewById<View?>(R.id.view_name_result_layout)
        if (nameRow != null && nameRow.visibility == View.VISIBLE) {
            EventLogger.logEvent("home", "home_search_folder_show")
        }

        val docRow = this.findViewById<View?>(R.id.view_doc_result_layout)
        if (docRow != null && docRow.visibility == View.VISIBLE) {
            EventLogger.logEvent("home", "home_search_docs_show")
        }
        val ocrRow = this.findViewById<View?>(R.id.view_ocr_result_layout)
        if (ocrRow != null && ocrRow.visibility == View.VISIBLE) {
            EventLogger.logEvent("home", "home_search_ocr_show")
        }
        val noteRow = this.findViewById<View?>(R.id.view_note_result_layout)
        if (noteRow != null && noteRow.visibility == View.VISIBLE) {
            EventLogger.logEvent("home", "home_search_notes_show")
        }
    }

    fun performSearch() {
        // The not-found layout is hidden at the start of every search, before either branch runs.
        this.notFoundLayout.visibility = View.GONE
        val searchText: String = this.searchTextET.text.toString()
        // The empty state needs both an empty query and a null tag; a tag alone, such as 2 with no
        // text, still goes to the filtered list.
        if (TextUtils.isEmpty(searchText) && this.searchTag == null) {
            this.listRCV.visibility = View.GONE
            this.searchTextEmptyLayout.visibility = View.VISIBLE
            // An exception from the tree walk is logged and swallowed, so the panel stays visible
            // with whatever row visibility it already had.
            try {
                updateEmptyStateVisibility()
                return
            } catch (e: Exception) {
                ErrorLogger.logError("fsacfust", e)
                return
            }
        }
        this.listRCV.visibility = View.VISIBLE
        this.searchTextEmptyLayout.visibility = View.GONE
        this.listRCV.adapter = this.listAdapter
        try {
            this.listAdapter.applyFilter(searchText, searchTag)
        } catch (e2: Exception) {
            ErrorLogger.logError("fsaulfa", e2)
        }
    }

    fun updateSearchTag() {
        var tag = searchTag
        // With no tag, the clear button is hidden only when the text is also empty; with text
        // present, its visibility is left as afterTextChanged set it.
        if (tag == null) {
            searchTagTV.visibility = View.GONE
            val editableText = searchTextET.text
            if (editableText == null || editableText.length == 0) {
                clearView.visibility = View.GONE
                return
            }
            return
        }
        searchTagTV.visibility = View.VISIBLE
        clearView.visibility = View.VISIBLE
        // Values 1 to 4 choose the chip label; for any other value the chip is shown but its text
        // is not set here.
        if (tag != null && tag == 1) {
            searchTagTV.text = getString(R.string.file_name)
        } else if (tag != null && tag == 2) {
            searchTagTV.text = getString(R.string.document_name)
        } else if (tag != null && tag == 3) {
            searchTagTV.text = getString(R.string.editor_note)
        } else if (tag == null || tag != 4) {
        } else {
            searchTagTV.text = getString(R.string.ocr_proof)
        }
    }

    companion object {
        const val DEFAULT_FILTER: Int = 0
    }
}
