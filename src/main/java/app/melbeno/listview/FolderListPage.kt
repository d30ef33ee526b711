package app.melbeno.listview

import ai.file.model.AiDocument

/** A page listing a folder whose selected documents can be merged into one. */
interface FolderListPage {
    fun mergeDocuments(name: String, items: ArrayList<AiDocument>)

    /**
     * What the merge dialog reports to: the page that merges and the documents it merges;
     * [onCancel] hears a close without merging.
     */
    open class MergeListener(val owner: FolderListPage, val items: ArrayList<AiDocument>) {
        open fun onCancel() {}
    }
}
