/*
 * Renames one MelbeNo through the rename_menu layout, keyed by folderId and wired to its own click
 * and focus handlers. FolderDialogFactory.create sets folder and listener and gathers sibling
 * names. initView binds the views, attaches the handlers, filter and watcher, then fills in the
 * current name. getResultMessage refocuses the field after a delay and maps a result code to a
 * string.
 */
package app.sync12

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.file.model.MelbeNo
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.melbeno.sync.ActionClickListener
import app.clicklisteners.DialogActionClickListener
import app.clicklisteners.DialogCancelClickListener
import app.focus.RequestFocusRunnable
import app.language.FileNameFilter
import app.language.DelayedFocusRunnable
import app.ui2.BaseDialogFragment

/**
 * Rename dialog for one MelbeNo, using the same layout as the document rename dialog.
 */
class RenameMelbeNoDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int = R.layout.rename_menu
    /**
     * The focus runnable is posted only while the dialog is attached to an activity and initView
     * has set nameEditText. An exception from posting is printed and the string is still returned:
     * -1 and -5 each pick their own string, and any other code gives save_pdf.
     */
    fun getResultMessage(activity: FragmentActivity, resultId: Int): String {
        val currentActivity = this.activity
        if (currentActivity != null) {
            nameEditText?.let { editText ->
                try {
                    editText.postDelayed(DelayedFocusRunnable(0, editText, currentActivity), 120)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        return when (resultId) {
            -1 -> activity.getString(R.string.id_480)
            -5 -> activity.getString(R.string.id_656)
            else -> activity.getString(R.string.save_pdf)
        }
    }
    @JvmField
    val existingNames = ArrayList<String>()

    @JvmField
    var nameEditText: AppCompatEditText? = null

    @JvmField
    var clearButton: View? = null

    @JvmField
    var errorText: AppCompatTextView? = null

    @JvmField
    var folder: MelbeNo? = null

    @JvmField
    var listener: RenameFolderListener? = null
    override fun initView(
        view: View,
        activity: FragmentActivity
    ) {



        nameEditText = view.findViewById(R.id.nameEditText)
        clearButton = view.findViewById(R.id.clearButton)
        errorText = view.findViewById(R.id.errorText)

        val cancelItem = view.findViewById<View>(R.id.cancelItem)
        val renameItem = view.findViewById<View>(R.id.okItem)

        cancelItem.setOnClickListener(DialogCancelClickListener(this, 3))

        renameItem.setOnClickListener(ActionClickListener(1,this,activity))



        clearButton?.setOnClickListener(DialogActionClickListener(this, 5))

        nameEditText?.filters = arrayOf(FileNameFilter())

        // The watcher is attached before setText, so the initial name already sets the clear
        // button's visibility.
        nameEditText?.addTextChangedListener(RenameMelbeNoTextWatcher(this))

        folder?.displayName?.let {
            nameEditText?.setText(it)
        }
        nameEditText?.post(RequestFocusRunnable(this, 5))
    }
    object FolderDialogFactory {
        fun create(
            parentMelbeNo: MelbeNo,
            renameMelbeNo: MelbeNo,
            listener: RenameFolderListener
        ): RenameMelbeNoDialog {

            return RenameMelbeNoDialog().apply {
                this.folder = renameMelbeNo
                this.listener = listener

                // Loops over the parent's melbeNoList directly, not over a copy.
                val siblingFolders = parentMelbeNo.melbeNoList

                for (sibling in siblingFolders) {

                    // Skipping the folder being renamed keeps its current name out of
                    // existingNames; two siblings with the same trimmed name both get added, since
                    // the list allows duplicates.
                    if (sibling.folderId == renameMelbeNo.folderId) {
                        continue
                    }

                    val siblingName = sibling.displayName.trim()

                    existingNames.add(siblingName.toString())
                }
            }
        }
    }

    interface RenameFolderListener {
        fun onRenamed(folder: MelbeNo, newName: String)
    }
}
