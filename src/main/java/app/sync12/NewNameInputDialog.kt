/*
 * Name entry dialog fragment with the same flow as NameInputDialog, but its own layout, listeners
 * and a post_name based default. initView binds views and click listeners, filters input,
 * pre-fills the first free dated name and posts a keyboard request. NewNameTextWatcher toggles the
 * clear button and error view as the user edits. errorMessageFor schedules the input to regain
 * focus and turns an error code into text. existingNames is read only in initView, so it must be
 * set before then.
 */
package app.sync12

import android.text.InputFilter
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.crop.detect.BrightnessClickListener
import app.filter.ui.ClickHandler
import app.language.DelayedFocusRunnable
import app.language.FileNameFilter
import app.ui2.BaseDialogFragment
import app.util4.DateUtils
import app.ocr.ShowKeyboardRunnable as WorkShowKeyboardRunnable
import pdf.scanner.scannerapp.free.pdfscanner.R

class NewNameInputDialog() : BaseDialogFragment() {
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
        return R.layout.dialog_new_input_name
    }

    override fun initView(view: View, activity: FragmentActivity) {
        nameInput = view.findViewById(R.id.input)
        clearButton = view.findViewById(R.id.btn_clear)
        errorView = view.findViewById(R.id.error)
        val confirm = view.findViewById<View>(R.id.confirm)
        confirm.setOnClickListener(ConfirmClickListener(this, activity))
        val cancel = view.findViewById<View>(R.id.cancel)
        cancel.setOnClickListener(BrightnessClickListener(this, 4))
        clearButton?.setOnClickListener(ClickHandler(this, 5))
        nameInput?.setFilters(arrayOf<InputFilter>(FileNameFilter()))
        // Unlike NameInputDialog, the watcher is attached before setText, so the prefilled name
        // already triggers it. As a result the clear button becomes visible and the error view is
        // hidden from the start.
        nameInput?.addTextChangedListener(NewNameTextWatcher(this))
        if (nameInput != null) {
            var str = context?.getString(R.string.post_name) + "_" + DateUtils.getTodayDateString()
            // This uses the same search as the other dialog: base, then base(1), base(2) and so
            // on. With N existing names there are N+3 distinct candidates, so the loop always
            // stops on a free one. Example: when nothing is taken, the bare base is chosen on the
            // first try.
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
        nameInput?.post(WorkShowKeyboardRunnable(this, 3))
    }

    fun errorMessageFor(activity: FragmentActivity, error: Int): String {
        val activity2 = this.activity
        if (activity2 != null) {
            nameInput?.let {
                try {
                    // The refocus is delayed by 120 ms and skipped when the fragment is detached.
                    // If posting fails, the exception is printed and the error text is still
                    // returned.
                    it.postDelayed(DelayedFocusRunnable(0, it, activity2), 120L)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Any code other than -1 and -5 gets the generic text.
        return when (error) {
            -1 -> activity.getString(R.string.file_not_exist)
            -5 -> activity.getString(R.string.name_duplicate)
            else -> activity.getString(R.string.ocr_name_error)
        }
    }
}
