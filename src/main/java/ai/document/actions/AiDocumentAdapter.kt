/*
 * Turns an AiDocument's files into a RecyclerView list of page rows followed by one add-button
 * row, and switches rows between a normal mode and a select mode. setDocuments fills items, which
 * drives item count, view types and binding. onBindViewHolder fills a page row and hands
 * mode-dependent visibility and click handling to bindSelection, which reads inSelectMode at bind
 * time, so rows must be rebound after that flag changes. Selection lives on each AiDocumentItem
 * and is read back by selectedCount, areAllSelected and getSelectedDocuments.
 */
package ai.document.actions

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.annotation.SuppressLint
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ai.document.getSortedFiles
import app.data.AppSettings
import app.data.copyWithoutNulls
import app.util4.AnalyticsLogger
import app.util4.ViewHolderUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import document.SortOrder
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiDocumentActivity

class AiDocumentAdapter(
        val context: AiDocumentActivity,
        @JvmField val activity: AiDocumentActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows in display order: page rows in sorted order, then the add-button row, which
     * setDocuments appends last.
     */
    val items = ArrayList<AiDocumentItem>()


    /**
     * Walks the whole list on each read; the add-button row is included in the walk, but
     * setDocuments creates it unselected.
     */
    val selectedCount:Int
        get() {
            var counter=0
            for(item in items){
                if (item.selected){
                    counter++
                }
            }
            return counter
        }

    /**
     * Number of page rows, not counting the add-button row; used to number pages from the bottom
     * when firstOnTop is false.
     */
    var pageCount = 0

    val inflater: LayoutInflater = LayoutInflater.from(context)

    @JvmField var currentHolder: PhotoViewHolder? = null
    override fun getItemCount() = items.size
    override fun getItemViewType(position: Int) = items[position].viewType

    var firstOnTop = AppSettings.get(context).getFirstOnTopType() == SortOrder.FIRST_ON_TOP

    var inSelectMode = false

    /**
     * True when no page row is unselected; the add-button row is ignored, and with no page rows
     * the result is true.
     */
    fun areAllSelected():Boolean{
        return items.none { it.viewType == 0 && !it.selected }
    }

    /**
     * Returns the AiFile of each selected page row in display order; a selected row with a null
     * document is skipped by the continue.
     */
    fun getSelectedDocuments():ArrayList<AiFile>{
        val selectedItems=ArrayList<AiFile>()
        for(item in items){
            if (item.viewType==0 && item.selected){
                selectedItems.add(item.document?:continue)
            }
        }
        return selectedItems
    }

    /**
     * Rebuilds items from scratch: nulls are removed, files are sorted by getSortedFiles, and only
     * files with a raw image become page rows.
     */
    fun setDocuments( aiDocument: AiDocument) {
        // pageCount is set to the number of page rows, so files skipped below for lacking a raw
        // image are not counted.
        pageCount = aiDocument.aiFileList.copyWithoutNulls().getSortedFiles(context).also {
            sortedFiles -> items.clear()
            sortedFiles.forEach {

                if(!it.hasRawImage(context)){
                    AnalyticsLogger.logDebug(
                            "save pic detail")
                } else{
                    items.add(AiDocumentItem().also { item ->
                        item.viewType = 0
                        item.document = it
                    })
                }
            }
        }.size
        pageCount = items.size
        firstOnTop = AppSettings.get(context).getFirstOnTopType() == SortOrder.FIRST_ON_TOP
        // The add-button row always goes last, so its position equals pageCount.
        items.add(AiDocumentItem().also { item ->
            item.viewType = 1
        })

        // Posted to the Handler of the calling thread's Looper, so SwitchRunnable runs after
        // setDocuments returns, once items is complete.
        Handler().post(SwitchRunnable(this, 0))
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        run {
            val item = items[position]
            if (holder is PhotoViewHolder) {
                // Only a non-null document gets text, thumbnail, selection state and touch
                // listener; the long-click listener below is set either way.
                item.document?.also { document ->
                    val pageIndex = with(ViewHolderUtils.getSafeAdapterPosition(holder)) {
                        if (firstOnTop) this + 1 else pageCount - this
                    }
                    // Pads single digits to two characters: 7 becomes "07", while 12 stays "12".
                    val pageText = if (pageIndex < 10) "0$pageIndex" else pageIndex.toString()
                    holder.pageNumber.text = pageText
                    if (AppSettings.get(context).isSpNameEnabled()) {
                        holder.nameText.visibility = VISIBLE
                        holder.nameText.text = document.displayName
                    } else {
                        holder.nameText.visibility = GONE
                    }
                    // Keying the Glide cache on lastEditTime makes an edited page load a new
                    // thumbnail even when its display path is unchanged.
                    Glide.with(context).load(document.getDisplayPath(context))
                            .signature(ObjectKey(document.lastEditTime)).into(holder.thumbnail)
                    bindSelection(holder)
                    holder.itemView.setOnTouchListener(TouchSelectListener(this, holder))
                }
                holder.itemView.setOnLongClickListener(ConsumeLongClickListener())
            } else if (holder is AddButtonHolder) {


                // In select mode the add-button row is hidden and its click listener removed, so
                // it takes no clicks while pages are being selected.
                if (inSelectMode) {
                    holder.itemView.visibility = GONE
                    holder.addButton.setOnClickListener(null)
                } else {
                    holder.itemView.visibility = VISIBLE
                    holder.addButton.setOnClickListener(AddOrClearClickListener(this, 0))
                }
                holder.itemView.setOnTouchListener(TouchClearListener(this))
            }
        }
    }

    /**
     * Applies mode-dependent state to a page row using the holder's current adapter position; a
     * position outside items leaves the row unchanged.
     */
    fun bindSelection(holder: PhotoViewHolder) {
        val position = ViewHolderUtils.getSafeAdapterPosition(holder)
        if(position <0 || position >= items.size){
            return
        }
        val item = items[position]

        val isNormalMode = !inSelectMode

        holder.also { h->
            h.rightIcon.also {
                // Manual OCR text wins over detected text. The fallback happens only on null, so
                // an empty manualText hides the icon even when detectText is set.
                val ocrText: String = item.document?.ocrResult?.manualText ?:item.document?.ocrResult?.detectText ?:""
                if (isNormalMode && ocrText.isNotEmpty()) {
                    it.visibility = VISIBLE
                } else {
                    it.visibility = GONE
                }
                if (isNormalMode) {
                    // The position is captured now, so the listener keeps that index until the row
                    // is bound again.
                    h.itemView.setOnClickListener(ActivityClickListener(this, position))
                }
            }

            h.leftIcon.also {
                val smartNote = item.document?.note
                if (isNormalMode && !smartNote.isNullOrEmpty()) {
                    it.visibility = VISIBLE
                } else {
                    it.visibility = GONE
                }
            }

            h.checkBox.also {
                if (isNormalMode) {
                    it.visibility = GONE
                } else {
                    it.visibility = VISIBLE
                    h.itemView.setOnClickListener(CheckToggleListener(item, h, this))
                    it.isChecked = item.selected
                }
            }

            h.overlay.visibility = if (isNormalMode) GONE else VISIBLE

        }
    }

    class PhotoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: AppCompatImageView = view.findViewById(R.id.imageView)
        val pageNumber: AppCompatTextView = view.findViewById(R.id.pageNumber)
        val nameText: AppCompatTextView = view.findViewById(R.id.nameText)
        val leftIcon: AppCompatImageView = view.findViewById(R.id.leftImageView)
        val rightIcon: AppCompatImageView = view.findViewById(R.id.rightImageView)
        val checkBox: CheckBox = view.findViewById(R.id.checkBox)
        val overlay: View = view.findViewById(R.id.overlay)
    }

    class AddButtonHolder(v: View) : RecyclerView.ViewHolder(v) {
        val addButton: View = v.findViewById(R.id.addButton)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        inflater.run {
            return if (viewType == 0) PhotoViewHolder(
                    inflate(
                            R.layout.item_ai_document,
                            parent, false
                    )
            ) else AddButtonHolder(
                    inflate(
                            R.layout.item_add, parent, false
                    )
            )
        }
    }



    /**
     * Model for one row; viewType defaults to 1, the add-button row, and setDocuments sets 0 for
     * page rows.
     */
    class AiDocumentItem {
        var document: AiFile? = null
        var selected = false
        var viewType = 1
    }
}
