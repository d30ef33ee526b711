/*
 * Shows a non-cancelable message with a percentage, hiding the title and both buttons. progress is
 * kept in a field, so a value given to showWithProgress before the view exists is used when
 * initView builds the text. setPageProgress changes the text only once a view exists.
 */
package progress

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.ui2.BaseDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

/** Blocking progress notice while a PDF opened from another app is copied in. */
class WaitDialog : BaseDialogFragment() {

    private var progress = 0

    override fun getLayoutId(): Int = R.layout.dialog_core_message

    override fun initView(view: View, activity: FragmentActivity) {
        // Back presses and outside taps cannot close it.
        isCancelable = false
        view.findViewById<View>(R.id.core_dialog_title).visibility = View.GONE
        view.findViewById<TextView>(R.id.core_dialog_message).text = getString(R.string.core_wait_message, progress)
        view.findViewById<View>(R.id.core_dialog_negative).visibility = View.GONE
        view.findViewById<View>(R.id.core_dialog_positive).visibility = View.GONE
    }

    /** Page [current] of [total] has been written. */
    fun setPageProgress(current: Int, total: Int) {
        // This is an integer percent: page 3 of 8 gives 300 / 8 = 37. A total of 0 or less gives 0
        // instead of dividing by zero.
        progress = if (total > 0) current * 100 / total else 0
        view?.findViewById<TextView>(R.id.core_dialog_message)?.text = getString(R.string.core_wait_message, progress)
    }

    fun showWithProgress(fragmentManager: FragmentManager, progress: Int) {
        this.progress = progress
        showDialog(fragmentManager)
    }
}
