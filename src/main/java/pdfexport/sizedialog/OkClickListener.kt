package pdfexport.sizedialog

import android.view.View

/**
 * The OK button of the debug size sheet with ads; the preview keeps no choice, so a tap does
 * nothing.
 */
class OkClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
