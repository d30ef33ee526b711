/*
 * A bottom sheet dialog on dialog_fail whose tv_understand button dismisses it through
 * ActionDispatcher kind 0.
 */
package app.details.menu

import android.app.Activity
import android.view.View
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class DismissDialog(activity: Activity, themeResId: Int) : app.ui2.BaseBottomSheetDialog(activity, themeResId) {
    override fun getLayoutId(): Int = R.layout.dialog_fail

    override fun setupBeforeContent() {
    }

    override fun setupAfterContent() {
        // The safe calls skip views that are missing, so the dialog still shows without them.
        findViewById<View>(R.id.tv_understand)?.setThrottledClickListener(600L, ActionDispatcher(this, 0))
        findViewById<androidx.appcompat.widget.AppCompatTextView>(R.id.tv_desc)?.apply {
            // The description is permis_title formatted with the app name.
            text = this@DismissDialog.context.getString(R.string.permis_title, this@DismissDialog.context.getString(R.string.app_name))
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
