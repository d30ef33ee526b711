package ads.ui

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.log.ErrorLogger
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdfexport.sizedialog.FileSizeDialog

/** Posted once the size sheet is laid out: the sheet's peek height becomes its content height. */
class DeferredUiTask(val dialog: FileSizeDialog, val kind: Int) : Runnable {
    override fun run() {
        try {
            // The casts throw if the sheet is not inside a CoordinatorLayout; that is logged.
            val content = dialog.requireView()
            val parent = content.parent as View
            val behavior = (parent.layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<*>?
            behavior?.peekHeight = content.measuredHeight
        } catch (e: Exception) {
            ErrorLogger.logError("osdoff", e)
        }
    }
}
