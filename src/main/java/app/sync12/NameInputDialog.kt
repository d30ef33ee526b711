/*
 * Dialog fragment that asks for a name. initView binds the input, clear button and error view, and
 * wires confirm, cancel and clear to shared click listeners. It also filters typed characters,
 * pre-fills a dated default name not already in existingNames, and posts a request for the
 * keyboard. NameTextWatcher uses the fields declared here to update the controls on each edit.
 * errorMessageFor turns an error code into text and schedules the input to regain focus.
 * existingNames is read only in initView, so it must be filled before that runs.
 */
package app.sync12

import ads.ui.CancelClickListener
import ai.document.actions.AddOrClearClickListener
import ai.document.actions.SwitchClickListenerE
import android.text.InputFilter
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.language.DelayedFocusRunnable
import app.language.FileNameFilter
import app.ocr.ShowKeyboardRunnable
import app.ui2.BaseDialogFragment
import app.util4.DateUtils
import pdf.scanner.scannerapp.free.pdfscanner.R

class NameInputDialog() : BaseDialogFragment() {
    @JvmField
    var nameInput: AppCompatEditText? = null
    @JvmField
    var clearButton: View? = null
    @JvmField
    var errorView: AppCompatTextView? = null
    @JvmField
    var listener: NameConfirmListener? = null
    @JvmField
    var existingNames = ArrayList<String>()

    interface NameConfirmListener {
        fun onNameConfirmed(name: String)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_input_name
    }

    override fun initView(view: View, activity: FragmentActivity) {
        nameInput = view.findViewById(R.id.input)
        clearButton = view.findViewById(R.id.btn_clear)
        errorView = view.findViewById(R.id.error)
        val confirm = view.findViewById<View>(R.id.confirm)
        confirm.setOnClickListener(SwitchClickListenerE(2, this, activity))
        val cancel = view.findViewById<View>(R.id.cancel)
        cancel.setOnClickListener(CancelClickListener(this, 1))
        clearButton?.setOnClickListener(AddOrClearClickListener(this, 3))
        // The filter is installed before setText, so the generated default name passes through it
        // as well.
        nameInput?.setFilters(arrayOf<InputFilter>(FileNameFilter()))
        if (nameInput != null) {
            var str = activity.getString(R.string.fname_image) + "_" + DateUtils.getTodayDateString()
            // The loop tries base, then base(1), base(2) and so on, up to existingNames.size + 3
            // candidates. The candidates are distinct and outnumber the existing names, so one is
            // always free. Example: if base_date and base_date(1) are taken, size 2 allows 5 tries
            // and base_date(2) is chosen on the third.
            for (i in 1..existingNames.size + 3) {
                val suffix = if (i == 1) "" else "(${i - 1})"
                val candidate = str + suffix
                if (!existingNames.contains(candidate)) {
                    str = candidate
                    break
                }
            }
            nameInput?.setText(str)
        }
        // The watcher is added after setText, so the prefilled name does not trigger it. The clear
        // button and error view keep their layout state until the first edit.
        nameInput?.addTextChangedListener(NameTextWatcher(this))
        nameInput?.post(ShowKeyboardRunnable(this, 3))
    }

    fun close() = safeDismiss()

    fun errorMessageFor(activity: FragmentActivity, error: Int): String {
        val activity2 = this.activity
        if (activity2 != null) {
            nameInput?.let {
                try {
                    // Refocus is posted 120 ms later, and only while the fragment has an activity.
                    // An exception from posting is printed and does not stop the message lookup.
                    it.postDelayed(DelayedFocusRunnable(0, it, activity2), 120L)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Only -1 and -5 have their own strings; every other code, including 0, falls back to the
        // generic ocr_name_error text.
        return when (error) {
            -1 -> activity.getString(R.string.file_not_exist)
            -5 -> activity.getString(R.string.name_duplicate)
            else -> activity.getString(R.string.ocr_name_error)
        }
    }
}
