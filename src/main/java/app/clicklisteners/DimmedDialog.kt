/*
 * Dialog drawn at a width ratio of 0.3 with no view setup. onCancel is overridden without calling
 * super, so the base class's cancel handling never runs for this dialog.
 */
package app.clicklisteners

import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment

class DimmedDialog : BaseDialogFragment() {
    override fun getWidthRatio(): Float {
        return 0.3f
    }

    override fun getLayoutId(): Int {
        return 2131558842
    }

    override fun initView(view: View, activity: FragmentActivity) {
    }

    override fun onCancel(dialog: DialogInterface) {
    }
}
