/*
 * Lets the user rename one AiDocument in a dialog. DocumentDialogFactory.create sets document and
 * listener and collects the other documents' names before the dialog is shown. initView then wires
 * the cancel, rename and clear handlers, sets the input filter, attaches the text watcher and
 * fills in the current name. The watcher and handlers read the public view fields directly, so
 * those fields stay null until initView has run.
 */
package app.sync12

import pdf.scanner.scannerapp.free.pdfscanner.R
import ai.document.actions.ActivityNavClickListener
import ai.document.actions.ActivityToggleClickListener
import ai.file.model.AiDocument
import ai.file.model.MelbeNo
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.language.FileNameFilter
import app.language.DelayedFocusRunnable
import app.ui.callbacks.DeferredTaskRunnable
import app.ui2.BaseDialogFragment

class RenameAiDocumentDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.rename_menu

    /**
     * Holds the trimmed names of sibling documents; only the factory fills it, and it never
     * includes the document being renamed.
     */
    val existingNames = ArrayList<String>()

    var nameEditText: AppCompatEditText? = null
    var clearButton: View? = null
    var errorText: AppCompatTextView? = null

    var document: AiDocument? = null
    var listener: RenameDocumentListener? = null

    interface RenameDocumentListener {
        fun onRenamed(document: AiDocument, newName: String)
    }

    override fun initView(
        view: View,
        activity: FragmentActivity
    ) {

        nameEditText = view.findViewById(R.id.nameEditText)
        clearButton = view.findViewById(R.id.clearButton)
        errorText = view.findViewById(R.id.errorText)

        val cancelItem = view.findViewById<View>(R.id.cancelItem)
        val renameItem = view.findViewById<View>(R.id.okItem)

        cancelItem.setOnClickListener(ActivityNavClickListener(this, 5))

        renameItem.setOnClickListener(RenameAiDocumentClickListener(this, activity))

        clearButton?.setOnClickListener(ActivityToggleClickListener(this, 7))

        // Assigning this array replaces any input filters the layout declared.
        nameEditText?.filters = arrayOf(FileNameFilter())

        nameEditText?.addTextChangedListener(
            RenameAiDocumentTextWatcher(this)
        )

        // The watcher is attached first, so setting the text runs afterTextChanged once and shows
        // the clear button for a non-empty name.
        document?.displayName?.let {
            nameEditText?.setText(it)
        }
        nameEditText?.post(DeferredTaskRunnable(this, 6))
    }

    /**
     * When the fragment is attached, posts a focus runnable to the edit text 120 ms later and
     * prints any exception from posting. It then maps resultId to a string: -1 gives id_480, -5
     * gives id_656, and any other value, such as 0, gives save_pdf.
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

    object DocumentDialogFactory {
        fun create(parentMelbeNo: MelbeNo, renameAiDocument: AiDocument, listener: RenameDocumentListener): RenameAiDocumentDialog {
            return RenameAiDocumentDialog().apply {

                this.document = renameAiDocument
                this.listener = listener

                val siblingDocuments = ArrayList(parentMelbeNo.aiDocumentList)

                // Example: siblings docId 1 " Scan " and docId 2 "Notes", renaming docId 2, leave
                // existingNames as ["Scan"].
                for (sibling in siblingDocuments) {
                    if (sibling.docId == renameAiDocument.docId) {
                        continue
                    }

                    val siblingName = sibling.displayName.trim()
                    existingNames.add(siblingName.toString())
                }
            }
        }
    }
}
