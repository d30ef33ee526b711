/*
 * Shows the crop notice and logs that it appeared. OK goes to MultiActionClickListener2 code 0,
 * which notifies the listener and closes. Cancel goes to CancelMoveClickListener code 0, which
 * only logs and closes.
 */
package app.clicklisteners

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.ui2.BaseDialogFragment
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.R

class CropNoticeDialog : BaseDialogFragment() {
    interface CropNoticeListener {
        fun onConfirm()
    }

    /**
     * When this is null, confirming only logs and closes the dialog.
     */
    var listener: CropNoticeListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_crop_notice

    override fun initView(view: View, activity: FragmentActivity) {
        AnalyticsLogger.logEvent("crop", "crop_notice_show")
        view.findViewById<View>(R.id.btnOk).setOnClickListener(MultiActionClickListener2(this, 0))
        view.findViewById<View>(R.id.btnCancel).setOnClickListener(CancelMoveClickListener(this, 0))
    }
}
