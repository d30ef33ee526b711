package pdfexport.sizedialog

import android.view.View

/** Takes a click on a button shown while the ad loads, so the tap does nothing. */
class EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
