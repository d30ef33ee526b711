/*
 * A blank, cancelable dialog that onStart resizes to fill the screen with a transparent window
 * background.
 */
package app.debug.ui

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import pdf.scanner.scannerapp.free.pdfscanner.R

class FullscreenDialogFragment : BaseDialogFragment() {

    override fun getWidthRatio(): Float = 1f

    override fun getLayoutId() = R.layout.dialog_fullscreen_blank

    override fun initView(view: View, context: FragmentActivity) {
        isCancelable = true
    }

    override fun onStart() {
        // super.onStart is inside the try, so any exception from it or from the window setup is
        // printed instead of propagating.
        try {
            super.onStart()
            val dialog = dialog
            // Skips the resize when there is no dialog or the fragment has no activity.
            if (dialog != null && activity != null) {
                dialog.window?.apply {
                    setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    setBackgroundDrawableResource(android.R.color.transparent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
