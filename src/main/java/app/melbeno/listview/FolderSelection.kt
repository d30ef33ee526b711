/*
 * Provides selection logic over rows in which type 2 marks a file row, and each row carries its
 * own selected flag. Methods that reach the adapter cast this to DocumentListAdapter, so any other
 * implementer gets a ClassCastException. Selection changes end with removeTopHeader.
 */
package app.melbeno.listview

import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import app.melbeno.sync.DocumentListAdapter

interface FolderSelection {

    val items: ArrayList<SelectionItem>

    fun refreshFolder(melbeNo: MelbeNo) {
        val adapter = this as DocumentListAdapter
        val items = adapter.items

        for (i in items.indices) {
            val t = items[i]
            if (t.folder?.folderId == melbeNo.folderId) {
                adapter.notifyItemChanged(i)
            }
        }
    }

    /**
     * Returns only rows that are type 2, selected and holding a file; a selected folder row, or a
     * file row whose file is null, is skipped.
     */
    fun getSelectedFiles(): ArrayList<AiDocument> {
        val files = ArrayList<AiDocument>()

        for (t in items) {
            if (t.type == 2 && t.selected) {
                t.file?.let { files.add(it) }
            }
        }

        return files
    }

    /**
     * Counts every selected row, not just file rows, so the result can exceed
     * getSelectedFiles().size.
     */
    fun getSelectedCount(): Int =
        items.count { it.selected }

    fun setSelectionMode(enable: Boolean) {
        val adapter = this as DocumentListAdapter
        adapter.selectionMode = enable

        adapter.items.forEach { it.selected = false }

        adapter.removeTopHeader()
    }

    fun toggleSelectAll() {
        val adapter = this as DocumentListAdapter
        val items = adapter.items
        // If every file row is already selected, all rows are cleared; otherwise only file rows
        // are set and other rows keep their flags.
        if (isAllSelected()) {
            items.forEach { it.selected = false }
        } else {
            items.forEach {
                if (it.type == 2) {
                    it.selected = true
                }
            }
        }
        adapter.removeTopHeader()
    }

    fun isAllSelected(): Boolean {
        var hasFile = false

        for (t in items) {
            if (t.type == 2) {
                hasFile = true
                if (!t.selected) return false
            }
        }

        // Is false when there are no file rows, so toggleSelectAll on such a list takes the select
        // branch and changes nothing.
        return hasFile
    }


    class SelectionItem {
        // 2 marks a file row
        @JvmField var type: Int = 0
        @JvmField var folder: MelbeNo? = null
        @JvmField var file: AiDocument? = null
        @JvmField var selected: Boolean = false
    }
}
