package cropview

import android.view.View
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

/** Kind 0: the crop screen's confirm button finishes the crop (crop files, then the next screen). */
class ConfirmClickListener(private val activity: CropActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 0) {
            activity.nextStepView?.isEnabled = false
            activity.startFinishCrop()
        }
    }
}
