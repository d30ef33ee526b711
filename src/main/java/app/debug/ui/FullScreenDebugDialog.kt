/*
 * A dialog stretched to full screen with a transparent background when it starts. Tapping its root
 * view opens DebugInfoSheet, and the click listener is throttled with a 600 ms interval.
 */
package app.debug.ui

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import app.util4.setThrottledClickListener
import pdf.scanner.scannerapp.free.pdfscanner.R

class FullScreenDebugDialog : BaseDialogFragment() {

    override fun getWidthRatio(): Float = 1f

    override fun getLayoutId() = R.layout.dialog_fullscreen

    override fun initView(view: View, context: FragmentActivity) {
        view.setThrottledClickListener(600L) {
            // Does nothing once the fragment is detached, because activity is then null.
            activity?.supportFragmentManager?.let { DebugInfoSheet().show(it, "DebugInfoSheet") }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawableResource(android.R.color.transparent)
            setTheme(R.style.FullScreenDialogStyle)
        }
    }
}
