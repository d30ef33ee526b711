/*
 * Collects a report through two text fields and shows the submit view only while both fields hold
 * non-blank text. Each field's watcher calls refreshState and switches that field's font between
 * bold and regular. When the submit view first appears, the scroll view is scrolled to its bottom
 * after 100 ms. A result for request code 651 opens a TranslationPoorDialog, and its dismissal
 * closes the screen with RESULT_OK.
 */
package pdf.scanner.scannerapp.free.pdfscanner.produce.feedback

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatEditText
import app.ads2.BaseStatusBarActivity
import app.details.menu.ActionLambda
import app.details.menu.MoreMenuOptionHandler
import app.ui.callback.TranslationPoorDialog
import app.util4.setDefaultThrottledClickListener
import app.util4.setThrottledClickListener
import cam16.TypefaceResolver
import pdf.scanner.scannerapp.free.pdfscanner.R

class TranslationPoorActivity : BaseStatusBarActivity(), DialogInterface.OnDismissListener {

    /**
     * These lazy lookups bind on first access; initData is the first place that touches them.
     */
    val primaryInput: AppCompatEditText by lazy { findViewById<AppCompatEditText>(R.id.et_stream) }
    val secondaryInput: AppCompatEditText by lazy { findViewById<AppCompatEditText>(R.id.et_repo) }
    val submitView: View by lazy { findViewById<View>(R.id.btn_prompt) }
    private val extraHolder: ScrollView by lazy { findViewById<ScrollView>(R.id.ll_game) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any result for this request code shows the dialog, whatever resultCode or data came
            // back.
            651 -> {
                TranslationPoorDialog(this, this).apply {
                    initContent()
                    show()
                }
            }
        }
    }

    /** The thank-you dialog shown after the report was sent closes the screen. */
    override fun onDismiss(dialogInterface: DialogInterface?) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_phrase
    }

    override fun initViews() {
    }

    override fun initData() {
        setStatusBarColor2(Color.parseColor("#E8ECF3"), true)
        // The close icon's tap is throttled and handled by MoreMenuOptionHandler with code 8.
        setDefaultThrottledClickListener(MoreMenuOptionHandler(this, 8), findViewById<View>(R.id.iv_dismiss))

        primaryInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(e: Editable?) {

                // refreshState runs from both watchers, so an edit to either field can show or
                // hide the submit view.
                if (e != null) {
                    refreshState()
                    primaryInput.setTypeface(TypefaceResolver.getFont(
                        if (e.length > 0) R.font.bold else R.font.regular,
                        this@TranslationPoorActivity))
                }
            }
        })
        secondaryInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(e: Editable?) {

                if (e != null) {
                    refreshState()
                    secondaryInput.setTypeface(TypefaceResolver.getFont(
                        if (e.length > 0) R.font.bold else R.font.regular,
                        this@TranslationPoorActivity))
                }
            }
        })
        // The submit tap is throttled to 600 ms and passed to ActionLambda with code 5.
        submitView.setThrottledClickListener(600L, block = ActionLambda(this, 5))
    }

    /**
     * Example: "abc" and "  " hide the submit view, because the second field trims to empty; "abc"
     * and "123" show it.
     */
    private fun refreshState() {
        primaryInput.let { editText ->
            secondaryInput.let { phoneEditText ->
                if (editText.text.toString().trim().isEmpty() || phoneEditText.text.toString().trim().isEmpty()) {
                    if (submitView.visibility != View.GONE) {
                        submitView.visibility = View.GONE
                    }
                } else {
                    // The visibility check means the scroll is posted only on the change from
                    // hidden to shown, not on every keystroke while the view is already shown.
                    if (submitView.visibility != View.VISIBLE) {
                        submitView.visibility = View.VISIBLE
                        // The 100 ms delay lets a layout pass measure the newly shown view before
                        // the scroll moves to the bottom.
                        Handler().postDelayed({
                            extraHolder.fullScroll(View.FOCUS_DOWN)
                        }, 100L)
                    }
                }
            }
        }
    }
}
