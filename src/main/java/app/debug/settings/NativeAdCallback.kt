package app.debug.settings

import android.view.View
import androidx.appcompat.app.AlertDialog
import pdf.scanner.scannerapp.free.pdfscanner.R

/** The ad settings page's "?" explains what the switches and delays mean. */
class NativeAdCallback : View.OnClickListener {
    override fun onClick(v: View) {
        AlertDialog.Builder(v.context)
            .setMessage(R.string.core_debug_ad_explain)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
