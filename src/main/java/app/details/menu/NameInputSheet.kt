/*
 * A rename dialog: initView finds the name field and error label, pre-fills the field from draft,
 * limits input with FileNameFilter, hooks up the buttons and posts a keyboard task after 120 ms.
 * TitleTextWatcher reads inputField and errorView from this sheet, so both stay null until
 * initView has run.
 */
package app.details.menu

import ai.file.model.AiDocument
import ai.file.model.AiFile
import android.text.InputFilter
import android.view.View
import android.widget.TextView
import pdf.scanner.scannerapp.free.pdfscanner.R

class NameInputSheet : app.ui2.BaseDialogFragment() {
    override fun getLayoutId(): Int = R.layout.activity_rename

    override fun initView(view: View, activity: androidx.fragment.app.FragmentActivity) {
        inputField = view.findViewById(R.id.edt_name)
        errorView = view.findViewById(R.id.error_input)
        view.findViewById<TextView>(R.id.tv_content).text = activity.getString(R.string.summary_name_title)
        inputField?.apply {
            setHintTextColor(android.graphics.Color.parseColor("#90A0BF"))
            setHint(R.string.file_name)
            // The watcher is added before the setText below, so pre-filling the name already
            // switches the font to bold and hides the error label.
            addTextChangedListener(TitleTextWatcher(this@NameInputSheet, activity))
        }
        val documentName = draft?.displayName
        if (documentName != null) {
            inputField?.setText(documentName)
        }
        // Filters are installed after the pre-fill, so the draft's display name is shown
        // unfiltered. Only later edits pass through FileNameFilter.
        inputField?.filters = arrayOf<InputFilter>(app.language.FileNameFilter())
        view.findViewById<View>(R.id.btn_yes).setOnClickListener(RenameClickListener(this, activity))
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener(ai.document.actions.MoreOptionsClickListener(this, 2))
        clearButton = view.findViewById<View>(R.id.view_clear)
        clearButton?.setOnClickListener(ai.document.actions.ActivityClickDispatcher(this, 1))

        getActivity()?.let { host ->
            inputField?.let { input ->
                try {
                    // Runs only while the fragment has an activity. An exception while posting is
                    // printed and otherwise ignored.
                    input.postDelayed(app.language.ShowKeyboardTask(0, input, host), 120L)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
    }

    fun errorMessageFor(activity: androidx.fragment.app.FragmentActivity, code: Int): String {
        // Before the message is chosen, the keyboard task is posted again, the same way as in
        // initView.
        getActivity()?.let { host ->
            inputField?.let { input ->
                try {
                    input.postDelayed(app.language.ShowKeyboardTask(0, input, host), 120L)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }
        // -5 maps to name_exits and -1 to str_no_disk_place. Every other code, 0 included, maps to
        // new_file_name_invalid.
        return when (code) {
            -5 -> activity.getString(R.string.name_exits)
            -1 -> activity.getString(R.string.str_no_disk_place)
            else -> activity.getString(R.string.new_file_name_invalid)
        }
    }

    @JvmField var draft: AiFile? = null
    @JvmField var suggestion: AiDocument? = null
    @JvmField var picker: DialogHolder? = null
    @JvmField var inputField: androidx.appcompat.widget.AppCompatEditText? = null
    @JvmField val recentNames = ArrayList<String>()
    @JvmField var clearButton: View? = null
    @JvmField var errorView: androidx.appcompat.widget.AppCompatTextView? = null
}
