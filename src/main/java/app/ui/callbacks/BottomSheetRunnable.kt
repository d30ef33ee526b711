/*
 * Runs one of three deferred actions chosen by kind; the last one sets a bottom sheet's peek
 * height from its dialog content.
 */
package app.ui.callbacks

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.log.ErrorLogger
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.inmobi.media.t2_2
import pdfexport.sizedialog.FileSizeDialog

class BottomSheetRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val self = target as LegacyBaseline
                self.setState(2)
            }
            1 -> {
                t2_2.b(target as t2_2)
            }
            else -> {
                val self = target as FileSizeDialog
                // Any failure here is logged and swallowed, such as requireView throwing when
                // there is no view, or the parent not being a CoordinatorLayout child with a
                // BottomSheetBehavior.
                try {
                    val parent = self.requireView().parent as View
                    val layoutParams = parent.layoutParams as CoordinatorLayout.LayoutParams
                    val behavior = layoutParams.behavior as BottomSheetBehavior<*>?
                    if (behavior != null) {
                        // The peek height becomes the content's measured height, which is 0 if
                        // this runs before the view has been measured.
                        behavior.setPeekHeight(self.requireView().measuredHeight)
                    }
                } catch (e: Exception) {
                    ErrorLogger.logError("osdoff", e)
                }
            }
        }
    }
}
