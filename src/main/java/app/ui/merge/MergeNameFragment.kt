/*
 * Dialog fragment where the user types the merge name. MergeDialog sets initialName, dialogRefs
 * and displayNames before showing it. initView then finds the views, attaches the click handlers,
 * the file-name filter and the clear-button watcher, and loads the starting name. getErrorMessage
 * hides the keyboard shortly afterwards and maps a result code to a message.
 */
package app.ui.merge

import android.text.InputFilter
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.clicklisteners.ActionClickListener2
import app.clicklisteners.CancelMoveClickListener
import app.language.FileNameFilter
import app.language.HideKeyboardRunnable
import app.ui2.BaseDialogFragment

class MergeNameFragment : BaseDialogFragment() {

    @JvmField
    var inputField: AppCompatEditText? = null
    @JvmField
    var clearButton: View? = null
    @JvmField
    var emptyView: AppCompatTextView? = null
    @JvmField
    var initialName: String? = null
    @JvmField
    var dialogRefs: MergeDialog.MergeDialogRefs? = null
    /**
     * Trimmed names treated as taken, filled by MergeDialog before showing.
     */
    @JvmField
    val displayNames = ArrayList<String>()

    override fun getLayoutId(): Int {
        return 2131558848
    }

    override fun initView(view: View, activity: FragmentActivity) {
        inputField = view.findViewById(2131362173)
        clearButton = view.findViewById(2131362581)
        emptyView = view.findViewById(2131363440)
        view.findViewById<View>(2131363388).setOnClickListener(RenameClickListener(this, activity))
        view.findViewById<View>(2131363385).setOnClickListener(CancelMoveClickListener(this, 3))
        clearButton?.setOnClickListener(ActionClickListener2(this, 2))

        // Replaces any existing filters with FileNameFilter alone.
        inputField?.setFilters(arrayOf<InputFilter>(FileNameFilter()))
        inputField?.addTextChangedListener(ClearButtonWatcher(this))
        // Runs after the watcher is attached, so a pre-filled name already shows the clear button.
        initialName?.let { inputField?.setText(it) }
        inputField?.post(DispatchRunnable(this, 0))
    }


    /**
     * When attached to an activity with a field, the keyboard is hidden after 120 ms, and a
     * failure there is only printed so a message still returns. Codes -5 and -1 each get their own
     * string, and every other code shares one.
     */
    fun getErrorMessage(activity: FragmentActivity, code: Int): String {
        val hostActivity = this.activity
        if (hostActivity != null) {
            val inputLay = inputField
            if (inputLay != null) {
                try {
                    inputLay.postDelayed(HideKeyboardRunnable(0, inputLay, hostActivity), 120L)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return when (code) {
            -5 -> activity.getString(2131951677)
            -1 -> activity.getString(2131951983)
            else -> activity.getString(2131951829)
        }
    }
}
