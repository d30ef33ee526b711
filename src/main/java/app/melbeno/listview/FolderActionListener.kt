/*
 * Declares what a folder and document list reports to its owner: taps, long presses, per-file
 * check toggles, selection-wide changes, visibility and refresh notices, and requests to load
 * thumbnails into each row's image view.
 */
package app.melbeno.listview

import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import androidx.appcompat.widget.AppCompatImageView

interface FolderActionListener {

    // ===== Click =====
    fun onFolderSelected(folder: MelbeNo)
    fun onFileTap(file: AiDocument)

    // ===== Long press =====
    fun onFileLongPress(file: AiDocument)


    // ===== Selection toggle =====
    fun onFileChecked(file: AiDocument, checked: Boolean)

    // ===== event selection =====
    fun onSelectAllChanged(allSelected: Boolean)
    fun onSelectionChanged()


    /**
     * These three hooks have empty default bodies, so an implementer overrides only the ones it
     * needs.
     */
    fun onShown() {}


    fun onHidden() {}

    fun onRefresh2() {}

    // ===== Thumbnail binding =====
    fun bindFolderThumbnail(folder: MelbeNo, imageView: AppCompatImageView)
    fun bindFileThumbnail(file: AiDocument, imageView: AppCompatImageView)

}
