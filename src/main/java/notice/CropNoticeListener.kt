package notice

import app.clicklisteners.CropNoticeDialog
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

/** Kind 1: "crop now" confirmed on the notice shown before the last page: the crop task runs as on the last page. */
class CropNoticeListener(private val activity: CropActivity, private val kind: Int) : CropNoticeDialog.CropNoticeListener {
    override fun onConfirm() {
        if (kind == 1) {
            activity.startFinishCrop()
        }
    }
}
