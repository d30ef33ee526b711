package dialog

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment

/** A round progress dialog shown while the OCR text is exported. */
class RoundProgressDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int = 0x7f0d01bd

    override fun initView(view: View, activity: FragmentActivity) {
        isCancelable = false
    }

    /** Dismisses without failing when the state is already saved or the dialog is not shown. */
    fun dismissSafely() {
        if (isAdded) dismissAllowingStateLoss()
    }
}
