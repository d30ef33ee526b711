/*
 * Handles a tap on a document row action chosen by the integer action: 0 opens a rename dialog for
 * the document, and any other value hands the document to the adapter's onFileTap callback and
 * logs a share click. Each branch casts host to a different adapter type, so the host must match
 * the action.
 */
package app.melbeno.ui

import ai.file.model.AiDocument
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.melbeno.sync.DocumentListAdapter
import app.data.FileDataRepo
import app.sync12.RenameAiDocumentDialog
import app.util4.AnalyticsLogger

class FolderActionClickListener(
    private val host: RecyclerView.Adapter<*>,
    private val item: AiDocument,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when(action) {
            0 -> {//rename
                val activity = (host as SearchResultAdapter).activity
                // Requires a folder registered for the item's dirPath; the !! throws if none is
                // found.
                val factory2 = FileDataRepo.getInstance(activity).findFolderByPath(item.dirPath)!!
                val factory3 = RenameCallback(activity)
                val factory = RenameAiDocumentDialog.DocumentDialogFactory.create(factory2, item, factory3)
                factory.showDialog(activity.getSupportFragmentManager())
            }
            else -> {//share
                (host as DocumentListAdapter).callbacks.onFileTap(item)
                AnalyticsLogger.instance.logShare("share_click_from_home")
            }
        }
    }
}
