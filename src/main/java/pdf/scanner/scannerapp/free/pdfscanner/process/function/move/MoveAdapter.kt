/*
 * Builds the rows of a move destination list for a RecyclerView, mixing folder rows, document rows
 * and a blank divider row, each tagged by the integer viewType stored in its Item. refreshList
 * rebuilds the shared items list. getItemViewType hands each stored viewType to
 * onCreateViewHolder, which inflates layout 1 for folders, 2 for documents and the blank layout
 * for anything else. onBindViewHolder then fills the holder. Only folder rows get a click
 * listener, while document rows are dimmed. Subclasses reuse items, the holders and
 * onCreateViewHolder, and may replace the binding.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function.move

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import com.bumptech.glide.Glide
import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import app.dorsalio.AdapterClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R
import com.bumptech.glide.signature.ObjectKey
import app.util4.getDateLabel

/**
 * 支持三种item，文件夹、文档、空白。
 */
open class MoveAdapter(
    context: BaseStatusBarActivity,
    listener: FolderSelectListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val context: BaseStatusBarActivity
    val inflater: LayoutInflater
    val listener: FolderSelectListener

    /**
     * Backing list shared with subclasses; every position the RecyclerView asks about indexes into
     * it, so it must only change together with a notify call.
     */
    val items: ArrayList<Item>

    init {
        this.context = context
        this.listener = listener
        this.inflater = LayoutInflater.from(context)
        this.items = ArrayList()
    }

    final override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Rows for moving a folder: the given subfolders except the moving one (a folder cannot go
     * into itself), a divider when documents follow, then the documents (shown dimmed).
     */
    fun refreshList(movingFolder: MelbeNo, folders: List<MelbeNo>, documents: List<AiDocument>) {
        items.clear()
        for (folder in folders) {
            if (folder.folderId == movingFolder.folderId) continue
            val item = Item()
            item.viewType = 1
            item.folder = folder
            items.add(item)
        }
        // The divider is added only when at least one folder row survived the filter and documents
        // follow. For example, folders with ids 3 and 5 while moving folder 5, plus two documents,
        // gives folder 3, divider, document, document; if folder 5 was the only folder, the rows
        // are just the two documents.
        if (items.isNotEmpty() && documents.isNotEmpty()) {
            val divider = Item()
            divider.viewType = 0
            items.add(divider)
        }
        for (document in documents) {
            val item = Item()
            item.viewType = 2
            item.file = document
            items.add(item)
        }
        // The whole list was rebuilt and no per-item change is tracked, so every row is redrawn.
        notifyDataSetChanged()
    }

    final override fun getItemViewType(position: Int): Int {
        return items.get(position).viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = this.items.get(position)
        if (holder is FolderViewHolder) {
            val folder = item.folder
            if (folder != null) {
                holder.nameText.text = folder.displayName
                holder.countText.text = folder.totalCount.toString()
                // A new listener carrying the folder and the code 0 is made on every bind, so a
                // recycled holder always acts on the folder at its current position.
                holder.itemView.setOnClickListener(
                    AdapterClickListener(
                        this,
                        folder,
                        0
                    )
                )
            }
        } else if (holder is FileViewHolder) {
            val file = item.file
            if (file != null) {
                val firstFilePath = file.getFirstFilePath(context)
                // The signature ties Glide's cache key to lastEditTime, so the thumbnail is
                // reloaded after the document changes instead of being served from cache.
                Glide.with(context).load(firstFilePath).signature(ObjectKey(file.lastEditTime))
                    .into(holder.thumbnail)
                holder.nameText.text = file.displayName
                holder.pageCountText.text = file.aiFileList.size.toString()
                holder.sizeText.text = getDateLabel(file.createTime)
            }
            // Alpha is set outside the null check, so every document row is dimmed even if its
            // Item has no file; no click listener is attached to document rows here.
            holder.itemView.setAlpha(0.5f)
        }
    }

    /**
     * The layout is inflated with attachToRoot false because the RecyclerView attaches the
     * returned view itself; viewType 0, used for the divider, takes the else branch.
     */
    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = this.inflater
        // 1：文件夹，2：文档，其他：空白
        return when (viewType) {
            1 -> FolderViewHolder(inflater.inflate(R.layout.move_item_folder, parent, false))
            2 -> FileViewHolder(inflater.inflate(R.layout.move_item_file, parent, false))
            else -> EmptyViewHolder(inflater.inflate(R.layout.home_item_empty, parent, false))
        }
    }

    /**
     * 文件夹选择监听，需要监听选中文件夹
     */
    interface FolderSelectListener {

        /**
         * 选中文件夹回调
         *
         * @param folder 目标文件夹
         */
        fun onFolderSelected(folder: MelbeNo)
    }

    /**
     * 文件夹item
     */
    class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * 目标文件夹名称
         */
        val nameText: AppCompatTextView

        /**
         * 目标文件夹中item数量
         */
        val countText: AppCompatTextView

        /**
         * Child views are looked up once per holder, so binding does not repeat findViewById.
         */
        init {
            nameText = itemView.findViewById(R.id.text_name)
            countText = itemView.findViewById(R.id.item_count)
        }
    }

    /**
     * 文档Item
     */
    class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * 文档预览图
         */
        val thumbnail: AppCompatImageView

        /**
         * 文档名称
         */
        val nameText: AppCompatTextView

        /**
         * 文档中文件数量
         */
        val pageCountText: AppCompatTextView

        /**
         * 时间文本
         */
        val sizeText: AppCompatTextView

        init {
            thumbnail = itemView.findViewById(R.id.image_thumbnail)
            nameText = itemView.findViewById(R.id.text_name)
            pageCountText = itemView.findViewById(R.id.text_page_count)
            sizeText = itemView.findViewById(R.id.text_size)
        }
    }

    /**
     * 空白item
     */
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 单个item信息对象，存储item类型，该类型对应的文件夹或文档对象，根据item类型不同存储不同类型对象。
     */
    class Item {
        /**
         * item view类型
         */
        var viewType: Int = 0

        /**
         * 展示的文件夹
         */
        var folder: MelbeNo? = null

        /**
         * 展示的文档
         */
        var file: AiDocument? = null
    }
}
