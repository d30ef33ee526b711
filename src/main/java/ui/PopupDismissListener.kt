package ui

import android.widget.PopupWindow
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.OrientationPopup

/** Tells the orientation popup's owner that the popup closed. */
class PopupDismissListener(val popup: OrientationPopup) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        popup.callback?.onDismiss()
    }
}
