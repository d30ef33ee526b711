/*
 * Feeds a RecyclerView on the search screen with folder and document rows that match a search
 * string and a numeric filter type. applyFilter first walks the whole tree under the repository's
 * root folder into flat lists of MelbeNo nodes and AiDocument objects. It then turns the matches
 * into ResultItem entries in items, handing name-based cases to filterFolders and filterDocuments.
 * getItemViewType reads each entry's viewType so that onCreateViewHolder picks a layout, and
 * onBindViewHolder fills the views and attaches click listeners. Each applyFilter call rebuilds
 * items from scratch, notifies the adapter, and shows either the list or the activity's not-found
 * layout.
 */
package app.melbeno.ui

import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import app.data.FileDataRepo
import app.dorsalio.AdapterClickListener
import app.text.StringUtils
import app.bitmap.ThumbnailTransform
import app.util4.getDateLabel
import app.util4.ResourceTextUtil
import java.util.LinkedList
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.function.search.FileSearchActivity

/**
 * Both constructor values are the same activity type: context is used for inflation, Glide and the
 * repository, and activity for toggling the result list and the not-found layout.
 */
class SearchResultAdapter(
    val context: FileSearchActivity,
    val activity: FileSearchActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(this.context)
    /**
     * Rebuilt on every applyFilter call; the adapter reads positions straight from it, so it must
     * only change together with a notifyDataSetChanged call.
     */
    val items: ArrayList<ResultItem> = ArrayList()

    /**
     * One row of results. Only the member matching viewType is filled: folder for folder rows,
     * document for document rows. title and snippet hold either a plain SpannableString or
     * whatever highlightSearchTerm returns, and are cast to CharSequence? when bound.
     */
    class ResultItem {
        var viewType: Int = 0
        var folder: MelbeNo? = null
        var document: AiDocument? = null
        var title: Any? = null
        var snippet: Any? = null
    }

    /**
     * Any other viewType, including ResultItem's default of 0, falls through to the empty layout
     * in onCreateViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_FOLDER = 1
        private const val VIEW_TYPE_DOCUMENT = 2
    }

    class FolderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: AppCompatTextView = v.findViewById(R.id.doc_name)
        val itemCountView: AppCompatTextView = v.findViewById(R.id.item_count)
        val moreButton: AppCompatImageView = v.findViewById(R.id.action_more)
    }

    class DocumentViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val thumbnail: AppCompatImageView = v.findViewById(R.id.ImageView_Thumbnail)
        val titleView: AppCompatTextView = v.findViewById(R.id.doc_name)
        val snippetView: AppCompatTextView = v.findViewById(R.id.textViewNote)
        val pageCountView: AppCompatTextView = v.findViewById(R.id.page_count)
        val dateView: AppCompatTextView = v.findViewById(R.id.created_date)

        val actionButton: AppCompatImageView = v.findViewById(R.id.action_button)
        val shareButton: AppCompatImageView = v.findViewById(R.id.action_share)
        val moreButton: AppCompatImageView = v.findViewById(R.id.action_more)
    }

    /**
     * Has no bound fields; onBindViewHolder leaves rows of this type untouched.
     */
    class EmptyViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_FOLDER -> {
                val v = inflater.inflate(R.layout.item_folder, parent, false)
                FolderViewHolder(v)
            }
            VIEW_TYPE_DOCUMENT -> {
                val v = inflater.inflate(R.layout.item_document, parent, false)
                DocumentViewHolder(v)
            }
            else -> {
                val v = inflater.inflate(R.layout.empty_view_1, parent, false)
                EmptyViewHolder(v)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // Rows whose folder or document is null get their text set but no counts, thumbnail or
        // listeners.
        when (holder) {
            is FolderViewHolder -> {
                holder.titleView.text = item.title as CharSequence?
                val folder = item.folder
                if (folder != null) {
                    // Shows the folder's totalCount as plain text, e.g. 12 becomes "12".
                    holder.itemCountView.text = folder.totalCount.toString()
                    holder.moreButton.setOnClickListener(
                        MelbeNoMoreButtonListener(this, folder, holder)
                    )
                    holder.itemView.setOnClickListener(
                        AdapterClickListener(this, folder, 1)
                    )
                }
            }
            is DocumentViewHolder -> {
                holder.titleView.text = item.title as CharSequence?
                holder.snippetView.text = item.snippet as CharSequence?

                val document = item.document
                if (document != null) {
                    // The thumbnail is loaded from the document's first file path, with
                    // lastEditTime passed to ThumbnailTransform.
                    com.bumptech.glide.Glide.with(context)
                        .load(document.getFirstFilePath(context))
                        .transform(ThumbnailTransform(document.lastEditTime))
                        .into(holder.thumbnail)

                    // The page count is the number of entries in aiFileList, not a stored total.
                    holder.pageCountView.text = document.aiFileList.size.toString()
                    holder.dateView.text = getDateLabel(document.createTime)

                    holder.actionButton.setOnClickListener(
                        FolderActionClickListener(
                            this, document, 0
                        )
                    )
                    holder.shareButton.setOnClickListener(
                        DocumentShareClickListener(this, document)
                    )
                    holder.moreButton.setOnClickListener(
                        FolderMenuClickListener(this, document, holder)
                    )
                    holder.itemView.setOnClickListener(
                        DocumentOpenClickListener(this, document)
                    )
                }
            }
        }
    }

    fun applyFilter(searchText: String, filterType: Int?) {
        // Clearing first means results never accumulate across calls.
        items.clear()

        val allFolders = ArrayList<MelbeNo>()
        val allDocuments = ArrayList<AiDocument>()

        // 루트 폴더부터 모든 하위 폴더와 문서를 수집
        val stack = LinkedList<MelbeNo>()
        // The root folder itself is only a starting point; it is popped but never added to
        // allFolders, so it cannot appear as a result.
        stack.add(FileDataRepo.getInstance(context).rootFolder)

        // add appends at the tail and pop takes from the head, so nodes are visited in
        // breadth-first order: all of the root's children come before any grandchildren. The loop
        // ends once the list is empty.
        while (stack.peek() != null) {
            val popped = stack.pop()

            // Each child MelbeNo is queued for its own visit and also recorded as a folder result
            // candidate; iterating over an ArrayList copy keeps the walk off the live list.
            ArrayList(popped.melbeNoList).forEach {
                stack.add(it)
                allFolders.add(it)
            }
            ArrayList(popped.aiDocumentList).forEach {
                allDocuments.add(it)
            }
        }

        // With no search text, rows depend on filterType alone; filterType 2 has no case here and
        // falls to the default that lists every document.
        if (TextUtils.isEmpty(searchText)) {
            when (filterType) {
                1 -> {
                    for (info in allFolders) {
                        val item = ResultItem()
                        item.viewType = VIEW_TYPE_FOLDER
                        item.folder = info
                        item.title = SpannableString(info.displayName)
                        items.add(item)
                    }
                }
                // Lists only documents with at least one page whose detectText is non-null. The
                // snippet comes from the first such page, preferring manualText over detectText.
                3 -> {
                    for (info in allDocuments) {
                        val item = ResultItem()
                        item.viewType = VIEW_TYPE_DOCUMENT
                        item.document = info
                        item.title = SpannableString(info.displayName)

                        for (fileMeta in info.aiFileList) {
                            if (fileMeta.ocrResult?.detectText != null) {
                                item.snippet = SpannableString(
                                    fileMeta.ocrResult?.manualText
                                        ?: fileMeta.ocrResult?.detectText
                                        ?: ""
                                )
                                items.add(item)
                                break
                            }
                        }
                    }
                }
                // Lists only documents with a page that has a non-empty note, using the first such
                // note as the snippet.
                4 -> {
                    for (info in allDocuments) {
                        val item = ResultItem()
                        item.viewType = VIEW_TYPE_DOCUMENT
                        item.document = info
                        item.title = SpannableString(info.displayName)

                        for (fileMeta in info.aiFileList) {
                            if (!TextUtils.isEmpty(fileMeta.note)) {
                                item.snippet = SpannableString(fileMeta.note)
                                items.add(item)
                                break
                            }
                        }
                    }
                }
                else -> {
                    // 기본: 모든 문서를 이름으로 표시
                    for (info in allDocuments) {
                        val item = ResultItem()
                        item.viewType = VIEW_TYPE_DOCUMENT
                        item.document = info
                        item.title = SpannableString(info.displayName)
                        items.add(item)
                    }
                }
            }
        } else {
            // With search text, 1 matches folder names, 2 matches documents by name, page name,
            // note or OCR text, 3 matches OCR text only, 4 matches notes only, and any other value
            // (including null) runs both folder and document matching.
            when (filterType) {
                1 -> {
                    filterFolders(searchText, allFolders)
                }
                2 -> {
                    filterDocuments(searchText, allDocuments)
                }
                3 -> {
                    // Pages are checked in order and the first page whose OCR text contains the
                    // search text (case-insensitive) supplies the highlighted snippet.
                    for (info in ArrayList(allDocuments)) {
                        val item = ResultItem()
                        item.viewType = VIEW_TYPE_DOCUMENT
                        item.document = info
                        item.title = SpannableString(info.displayName)

                        var containsText = false
                        var containsOCR = false

                        for (fileMeta in ArrayList(info.aiFileList)) {
                            if (StringUtils.contains(
                                    fileMeta.ocrResult?.manualText
                                        ?: fileMeta.ocrResult?.detectText
                                        ?: "",
                                    searchText,
                                    true
                                )
                            ) {
                                item.snippet = ResourceTextUtil.highlightSearchTerm(
                                    fileMeta.ocrResult?.manualText
                                        ?: fileMeta.ocrResult?.detectText
                                        ?: "",
                                    searchText, false
                                )
                                containsText = true
                                break
                            } else if (fileMeta.ocrResult?.detectText != null) {
                                containsOCR = true
                            }
                        }

                        // OCR 결과가 있는 문서만 제목 일치로 포함
                        if (containsOCR && StringUtils.contains(info.displayName, searchText, true)) {
                            item.title = ResourceTextUtil.highlightSearchTerm(
                                info.displayName, searchText, true
                            )
                            containsText = true
                        }

                        if (containsText) items.add(item)
                    }
                }
                4 -> {
                    for (info in ArrayList(allDocuments)) {
                        val item = ResultItem()
                        item.viewType = VIEW_TYPE_DOCUMENT
                        item.document = info
                        item.title = SpannableString(info.displayName)

                        var containsText = false
                        var containsNoteText = false

                        // Mirrors the OCR case: the first page whose note contains the search text
                        // supplies the snippet, and non-matching non-empty notes are remembered.
                        for (fileMeta in ArrayList(info.aiFileList)) {
                            if (StringUtils.contains(fileMeta.note, searchText, true)) {
                                item.snippet = ResourceTextUtil.highlightSearchTerm(
                                    fileMeta.note, searchText, false
                                )
                                containsText = true
                                break
                            } else if (!TextUtils.isEmpty(fileMeta.note)) {
                                containsNoteText = true
                            }
                        }

                        // 메모가 있는 문서만 제목 일치로 포함
                        if (containsNoteText && StringUtils.contains(info.displayName, searchText, true)) {
                            item.title = ResourceTextUtil.highlightSearchTerm(
                                info.displayName, searchText, true
                            )
                            containsText = true
                        }

                        if (containsText) items.add(item)
                    }
                }
                else -> {
                    // ALL 모드: 폴더 매칭 + 문서 매칭
                    filterFolders(searchText, allFolders)
                    filterDocuments(searchText, allDocuments)
                }
            }
        }

        // When the result is empty, the list is hidden and the not-found layout is shown
        // instead.
        if (items.isEmpty()) {
            // Notifying happens in both branches so the adapter never holds stale rows, even while
            // the list is hidden.
            notifyDataSetChanged()
            activity.listRCV.visibility = View.GONE
            activity.notFoundLayout.visibility = View.VISIBLE
        } else {
            activity.listRCV.visibility = View.VISIBLE
            activity.notFoundLayout.visibility = View.GONE
            notifyDataSetChanged()
        }
    }

    /**
     * Adds one folder row for each folder whose displayName contains the keyword, ignoring case,
     * with the match highlighted; order follows the breadth-first walk.
     */
    fun filterFolders(keyword: String, allFolders: ArrayList<MelbeNo>) {
        for (info in ArrayList(allFolders)) {
            if (StringUtils.contains(info.displayName, keyword, true)) {
                val item = ResultItem()
                item.viewType = VIEW_TYPE_FOLDER
                item.folder = info
                item.title = ResourceTextUtil.highlightSearchTerm(info.displayName, keyword, true)
                items.add(item)
            }
        }
    }

    /**
     * Matches a document on its own name and, separately, on the first page that matches anything;
     * either one is enough to list it.
     */
    fun filterDocuments(keyword: String, allDocuments: ArrayList<AiDocument>) {
        for (info in ArrayList(allDocuments)) {
            val item = ResultItem()
            item.viewType = VIEW_TYPE_DOCUMENT
            item.document = info
            item.title = SpannableString(info.displayName)

            var containsText = false

            // A name match highlights the title but does not stop the page scan, so a row can show
            // both a highlighted title and a snippet.
            if (StringUtils.contains(info.displayName, keyword, true)) {
                item.title = ResourceTextUtil.highlightSearchTerm(info.displayName, keyword, true)
                containsText = true
            }

            // For each page the page name is tried first, then the note, then manualText or
            // detectText, and the scan stops at the first page where any of them matches. Example:
            // with keyword "inv", a page named "scan1" whose note is "invoice copy" gives a
            // snippet from the note, and later pages are not examined.
            for (fileMeta in ArrayList(info.aiFileList)) {
                if (StringUtils.contains(fileMeta.displayName, keyword, true)) {
                    item.snippet = ResourceTextUtil.highlightSearchTerm(
                        fileMeta.displayName, keyword, false
                    )
                    containsText = true
                    break
                } else if (StringUtils.contains(fileMeta.note, keyword, true)) {
                    item.snippet = ResourceTextUtil.highlightSearchTerm(
                        fileMeta.note, keyword, false
                    )
                    containsText = true
                    break
                } else if (StringUtils.contains(
                        fileMeta.ocrResult?.manualText
                            ?: fileMeta.ocrResult?.detectText ?: "",
                        keyword, true
                    )
                ) {
                    item.snippet = ResourceTextUtil.highlightSearchTerm(
                        fileMeta.ocrResult?.manualText
                            ?: fileMeta.ocrResult?.detectText ?: "",
                        keyword, false
                    )
                    containsText = true
                    break
                }
            }

            // Documents with neither a name nor a page match are dropped; the item built for them
            // is discarded.
            if (containsText) items.add(item)
        }
    }
}
