/*
 * Applies an orientation chosen in OrientationPopup to the PDF settings screen: it stores it on
 * the given AiDocument, refreshes the labels, saves the activity's document when one is loaded,
 * sets result 511, and keeps the choice as the default in AppSettings and under the "pp_ori"
 * preference.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting

import android.widget.ImageView
import app.data.AppSettings
import app.data.FileDataRepo
import ai.file.model.AiDocument
import pagesetup.PageOrientation
import app.language.AppPreferences

class PDFOrientationCallback(
    val settings: AiDocument?,
    val activity: PDFSettingActivity?
) : OrientationPopup.OrientationCallback {
    public override fun onOrientationSelected(orientation: PageOrientation) {
        settings!!.pdfPageOrientationType = orientation
        activity!!.updateLabels()
        if (activity.document != null) {
            FileDataRepo.getInstance(activity).updateDocument(activity.document!!)
        }
        activity.setResult(511)
        val settings: AppSettings = AppSettings.get(activity)
        settings.setOriginalMode(orientation)
        AppPreferences.get(activity).putString("pp_ori", orientation.name)
    }

    /**
     * Clears the arrow's selected state when the popup closes.
     */
    public override fun onDismiss() {
        (activity!!.ivOrientationArrow as ImageView).setSelected(false)
    }
}
