package loading

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment

/** A progress dialog (fragment) shown while a page is prepared for signing. */
class ProgressDialogFragment : BaseDialogFragment() {
    override fun getLayoutId(): Int = 0x7f0d01bd

    override fun initView(view: View, activity: FragmentActivity) {}

    /** Whether the dialog is added to its fragment manager. */
    fun a0(): Boolean = isAdded

    /** Sets whether back or an outside tap closes the dialog. */
    fun Y0(cancelable: Boolean) {
        isCancelable = cancelable
    }

    fun dismissDialog() {
        if (isAdded) dismissAllowingStateLoss()
    }
}
