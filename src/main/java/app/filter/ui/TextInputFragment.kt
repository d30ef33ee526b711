/*
 * A dialog fragment for entering text. initView binds the input, clear, checkbox and confirm
 * views, seeds the field from initialText, and attaches listeners. EmptyTextWatcher then keeps
 * confirm and clear in step with the text, and ActionClickListener kind 0 empties the field, which
 * fires that watcher. The checkbox shows a cached "pb_is_aw_aa" preference unless checkBoxHidden
 * is set. initialText and checkBoxHidden are read only in initView, so they must be set before it
 * runs.
 */
package app.filter.ui

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.data.AppSettings
import app.language.AppPreferences
import app.ocr.ShowKeyboardRunnable
import app.ui2.BaseDialogFragment
import ai.document.actions.AddOrClearClickListener
import ai.document.actions.FilterSaveClickListener

class TextInputFragment : BaseDialogFragment() {
    @JvmField
    var inputField: AppCompatEditText? = null

    var clearButton: View? = null

    @JvmField
    var checkBox: AppCompatCheckBox? = null

    var confirmButton: AppCompatTextView? = null

    @JvmField
    var checkBoxHidden: Boolean = false

    @JvmField
    var listener: FilterActivityHolder? = null

    var initialText: String? = null

    override fun getLayoutId(): Int {
        return 2131558822
    }

    override fun initView(view: View, context: FragmentActivity) {
        inputField = view.findViewById(2131362173)
        clearButton = view.findViewById(2131362581)
        checkBox = view.findViewById(2131362036)

        confirmButton = view.findViewById(2131363388)

        // trimmedText only picks the starting state, while the field gets the untrimmed
        // initialText. For example, "  a " puts "  a " in the field with confirm enabled, and "
        // " leaves the field empty with confirm dimmed.
        var trimmedText: String? = null
        initialText?.let {
            trimmedText = it.trim().toString()
        }

        // Initialize state
        if (trimmedText.isNullOrEmpty()) {
            confirmButton?.alpha = 0.5f
            confirmButton?.isEnabled = false
            clearButton?.visibility = View.GONE
        } else {
            // This setText runs before the watcher is attached, so it triggers no watcher call,
            // and the buttons keep their layout state.
            inputField?.setText(initialText)
        }

        // Setup TextWatcher to handle enabling/disabling buttons dynamically
        inputField?.addTextChangedListener(EmptyTextWatcher(this))
        // Setup CheckBox
        if (checkBoxHidden) {
            checkBox?.visibility = View.GONE
        } else {
            checkBox?.apply {
                visibility = View.VISIBLE
                alpha = 1.0f
                isEnabled = true

                // Get preference state
                val settings = AppSettings.getInstance(context)
                // Lazy load value if needed
                if (settings.flagI0 == null) {
                    val prefs = AppPreferences.getInstance(settings.appContext)
                    // flagI0 is cached on the settings instance after its first read; a missing
                    // key counts as true.
                    settings.flagI0 = prefs.prefs.getBoolean("pb_is_aw_aa", true)
                }
                isChecked = settings.flagI0!!
            }
        }
        val clickListener = FilterSaveClickListener(1, this, context)
        confirmButton?.setOnClickListener(clickListener)
        val anonymousClass = AddOrClearClickListener(this, 1)
        view.findViewById<View>(2131363385).setOnClickListener(anonymousClass)

        // Clearing the field goes through the watcher, which then dims confirm and hides this
        // button.
        clearButton?.setOnClickListener(ActionClickListener(this, 0))
        // Request Focus and Show Keyboard
        activity?.let { mainActivity ->
            inputField?.let { editText ->
                try {
                    val runnable = ShowKeyboardRunnable(editText, 0)
                    // The keyboard request is posted 120 ms later instead of running at once, and
                    // only when the fragment has an activity.
                    editText.postDelayed(runnable, 120L)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }
}
