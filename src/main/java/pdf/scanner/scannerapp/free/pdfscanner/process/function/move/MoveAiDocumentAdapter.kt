/*
 * Builds the rows of the document move picker for one folder: its sorted subfolders first, then a
 * divider, then its sorted documents minus those being moved. Rows are Item objects in the
 * inherited items list, told apart by viewType 1 for folders, 0 for the divider and 2 for
 * documents. Each call rebuilds the whole list and then notifies the RecyclerView.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.function.move

import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import app.ads2.BaseStatusBarActivity
import app.ai.document.sortDocuments
import app.ai.document.sortDocumentsSafely

open class MoveAiDocumentAdapter(
    baseStatusBarActivity: BaseStatusBarActivity,
    folderSelectListener: MoveAdapter.FolderSelectListener
) : MoveAdapter(baseStatusBarActivity, folderSelectListener) {

    /**
     * Called by MoveAiDocumentActivity.updateViews on every navigation step with the folder now on
     * top of its stack.
     */
    fun refreshList(melbeNo: MelbeNo, excludeAiDocumentList: List<AiDocument>) {
        val sortedFolders: List<MelbeNo> =
            melbeNo.melbeNoList.sortDocuments(context)
        val sortedDocuments: List<AiDocument> =
            melbeNo.aiDocumentList.sortDocumentsSafely(context)
        // Clearing first means no row from the previously shown folder survives the rebuild.
        items.clear()
        for (subFolder in sortedFolders) {
            val item = Item()
            item.viewType = 1
            item.folder = subFolder
            items.add(item)
        }
        // The divider is only added when there is at least one subfolder row and the folder has
        // documents that are listed.
        if (!items.isEmpty() && sortedDocuments.any { doc -> excludeAiDocumentList.none { it.docId == doc.docId } }) {
            val dividerItem = Item()
            dividerItem.viewType = 0
            items.add(dividerItem)
        }
        for (aiDocument in sortedDocuments) {
            // Documents that are being moved are not listed as targets
            var excluded = false
            // A document is dropped when its docId matches any moved document; with 2 subfolders
            // and 3 documents that are all being moved, only the two folder rows remain, with no
            // divider.
            for (excludedDocument in excludeAiDocumentList) {
                if (aiDocument.docId == excludedDocument.docId) {
                    excluded = true
                }
            }
            if (!excluded) {
                val documentItem = Item()
                documentItem.viewType = 2
                documentItem.file = aiDocument
                items.add(documentItem)
            }
        }
        // A full refresh is used because the set of rows can change completely between folders.
        notifyDataSetChanged()
    }
}
