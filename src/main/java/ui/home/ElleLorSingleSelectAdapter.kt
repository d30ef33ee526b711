/*
 * Lists documents in a RecyclerView, and tapping a document card hands that document to the
 * listener; no selection state is kept here. The owner fills items, and each item's type picks the
 * layout: type 2 is a document row and any other type is an empty placeholder. Binding a document
 * row fills in the thumbnail, name, page count and creation date. It shows a hint line only when
 * at least one page has detected OCR text.
 */
package ui.home

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.file.model.AiDocument
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ai.document.showThumbnail
import app.melbeno.listview.FolderSelection
import app.util4.getDateLabel
import pdf.scanner.scannerapp.free.pdfscanner.home.tools.ElleLorSingleSelectActivity

/**
 * 单选文档适配器
 * 点击条目即选择该文档
 */
class ElleLorSingleSelectAdapter(
    val activity: ElleLorSingleSelectActivity,
    private val listener: OnItemSelectedListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * The caller fills and edits this list; the adapter only reads it, so the adapter must be
     * notified after each change.
     */
    val items: MutableList<FolderSelection.SelectionItem> = ArrayList()

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 类型 2 为文档条目，其余为空视图
        return if (viewType == 2) {
            ItemViewHolder(inflater.inflate(R.layout.item_doc_simple, parent, false))
        } else {
            EmptyViewHolder(inflater.inflate(R.layout.item_doc_empty, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is ItemViewHolder) {
            // A row whose item has no file is left unbound.
            val file = item.file ?: return
            
            // 缩略图
            holder.thumbnail.showThumbnail(activity, file)
            
            // 文件名
            holder.title.text = file.displayName
            
            // 页数
            holder.pageCount.text = "${file.aiFileList.size}"
            
            // 日期
            holder.date.text = getDateLabel(file.createTime)
            
            // 是否有文字识别（检查所有页面）
            var hasText = false
            // Stops at the first page whose ocrResult has non-null detectText; an empty page list
            // leaves hasText false and the hint hidden.
            for (aiFile in file.aiFileList) {
                if (aiFile.ocrResult?.detectText != null) {
                    hasText = true
                    break
                }
            }
            // Visibility is set on every bind, so a recycled holder that showed the hint hides it
            // for a document without text.
            holder.hint.visibility = if (hasText) View.VISIBLE else View.GONE
            if (hasText) {
                holder.hint.text = activity.getString(R.string.ocr_has_text, activity.getString(R.string.feature_doc_words))
            }
            
            // 点击整个卡片进行选择
            holder.itemView.setOnClickListener {
                // The file passed here is never null because a null file returned earlier, even
                // though the listener accepts null.
                listener.onItemSelected(file)
            }
        }
    }

    internal class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // 单选视图
    internal class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: AppCompatImageView = view.findViewById(R.id.iv_thumbnail)
        val title: AppCompatTextView = view.findViewById(R.id.tv_title)
        val pageCount: AppCompatTextView = view.findViewById(R.id.tv_page_count)
        val date: AppCompatTextView = view.findViewById(R.id.tv_date)
        val hint: AppCompatTextView = view.findViewById(R.id.tv_hint)

        init {
            // 布局中的选择图标，此处只确认其存在
            val selectIcon: AppCompatImageView = view.findViewById(R.id.iv_select)
        }
    }

    /** Told which document was tapped. */
    interface OnItemSelectedListener {
        fun onItemSelected(elleLor: AiDocument?)
    }
}
