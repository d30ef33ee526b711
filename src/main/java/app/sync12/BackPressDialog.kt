/*
 * Bottom sheet opened on a back press from the main activity. Once the layout is set, the sheet
 * becomes cancelable, lends its ad_view container to the optional ViewMover and wires the exit
 * button. A back press closes the sheet and then notifies the optional BackCallback.
 */
package app.sync12

import android.view.View
import android.widget.LinearLayout
import app.ads.ViewMover
import app.ui.back.BackCallback
import app.ui.callbacks.ActivityClickListener
import app.ui2.BaseBottomSheetDialog
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.R

class BackPressDialog(activity: MainActivity, val callback: ViewMover?, val backCallback: BackCallback?) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialog) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_home_backpressed
    }

    override fun setupBeforeContent() {
    }

    override fun setupAfterContent() {
        this.setCancelable(true)
        val adView = findViewById<LinearLayout>(R.id.ad_view)
        if (adView != null) {
            callback?.let { cb ->
                cb.container = adView
                // The container is assigned before attachView is called. Nothing is attached if
                // the layout has no ad_view or no mover was passed in.
                cb.attachView()
            }
        }
        val cancelButton = findViewById<View>(R.id.exit)
        cancelButton?.setOnClickListener(ActivityClickListener(this, 6))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed, which cancels the sheet because setupAfterContent
        // made it cancelable.
        backCallback?.onBack()
    }
}
