package app.http.plugins

import android.view.View
import analytics.EventLogger
import pagesetup.PageOrientation
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.OrientationPopup
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFOrientationCallback
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFSettingActivity

/**
 * Kind 4 is the back button of the OCR result screen and the orientation row of the PDF settings
 * (both screens build it with kind 4; the target tells them apart).
 */
class ClickHandler(val target: Any, val kind: Int) : (View) -> Unit {
    override fun invoke(view: View) {
        when (target) {
            is PDFSettingActivity -> {
                val document = target.document
                target.ivOrientationArrow?.isSelected = true
                OrientationPopup(
                    target,
                    target.ivOrientationArrow ?: view,
                    document?.pdfPageOrientationType ?: PageOrientation.AUTO,
                    PDFOrientationCallback(document, target)
                )
                EventLogger.logEvent("pdfsettings", "pdfsettings_orientation_click")
            }
            is app.melbeno.sync.HomeFragment -> {
                // Kind 6: the file list's settings button opens the settings screen.
                val activity = target.activity ?: return
                EventLogger.logEvent("home", "home_setting_click")
                pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingActivity.start(activity)
            }
            else -> {
                (target as OCRActivity).onBackPressed()
                EventLogger.logEvent("ocr_result", "ocrresult_back_click")
            }
        }
    }
}
