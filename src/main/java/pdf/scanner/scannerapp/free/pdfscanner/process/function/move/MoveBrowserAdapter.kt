/*
 * Lists the contents of one folder for a move: setFolder puts its sorted subfolders first, then a
 * divider, then its sorted documents, leaving out one given document. The items list, the divider
 * rule and the view holders come from MoveAdapter, and only binding is overridden, giving both
 * folder and document rows a click listener. The listener passed in must also be a
 * BaseStatusBarActivity, because it is cast to one when the adapter is constructed.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function.move

import androidx.recyclerview.widget.RecyclerView
import app.ads2.BaseStatusBarActivity
import com.bumptech.glide.Glide
import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import app.dorsalio.FolderClickListener
import app.dorsalio.ItemClickListener
import app.ai.document.sortDocuments
import app.ai.document.sortDocumentsSafely
import com.bumptech.glide.signature.ObjectKey
import app.util4.getDateLabel

/**
 * 支持三种item，文件夹、文档、空白。
 */
class MoveBrowserAdapter(context: BaseStatusBarActivity, listener: FileSelectListener) :
    MoveAdapter(context, listener) {
    /**
     * The cast throws ClassCastException at construction if the listener is not a
     * BaseStatusBarActivity.
     */
    val activity: BaseStatusBarActivity = listener as BaseStatusBarActivity

    fun setFolder(melbeNo: MelbeNo, other: AiDocument) {
        val melbeNoList = melbeNo.melbeNoList
        // Rows follow the sorted order rather than the stored order; unlike refreshList, no folder
        // is left out.
        val folderList = melbeNoList.sortDocuments(context)
        val mutableList = melbeNo.aiDocumentList.sortDocumentsSafely(context)
        this.items.clear()
        for (entry in folderList) {
            val item = Item()
            item.viewType = 1
            item.folder = entry
            this.items.add(item)
        }
        // The divider needs at least one folder row and at least one document other than the
        // excluded one. For example, subfolders A and B with documents X and the excluded one give
        // A, B, divider, X, while only the excluded document gives A, B.
        if (this.items.isNotEmpty() && mutableList.any { it.docId != other.docId }) {
            val separator = Item()
            separator.viewType = 0
            this.items.add(separator)
        }
        for (next in mutableList) {
            // 跳过当前文档本身
            if (next.docId != other.docId) {
                val documentItem = Item()
                documentItem.viewType = 2
                documentItem.file = next
                this.items.add(documentItem)
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = this.items[position]
        if (holder is FolderViewHolder) {
            val folder = item.folder
            if (folder != null) {
                holder.nameText.text = folder.displayName
                holder.countText.text = folder.totalCount.toString()
                holder.itemView.setOnClickListener(
                    FolderClickListener(
                        this,
                        folder
                    )
                )
            }
        } else if (holder is FileViewHolder) {
            val file = item.file
            if (file != null) {
                val firstFilePath = file.getFirstFilePath(context)
                Glide.with(context).load(firstFilePath).signature(ObjectKey(file.lastEditTime))
                    .into(holder.thumbnail)
                holder.nameText.text = file.displayName
                holder.pageCountText.text = file.aiFileList.size.toString()
                holder.sizeText.text = getDateLabel(file.createTime)
                // Unlike the parent, document rows become clickable here, and this binding never
                // changes their alpha.
                holder.itemView.setOnClickListener(
                    ItemClickListener(
                        0,
                        this,
                        file
                    )
                )
            }
        }
    }

    /**
     * 文件选择监听
     */
    interface FileSelectListener : FolderSelectListener {
        /**
         * 选中文档回调
         *
         * @param file 文档对象
         */
        fun onFileSelected(file: AiDocument)
    }
}
