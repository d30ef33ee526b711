/*
 * Handles a page orientation picked in OrientationPopup by saving it to AppSettings and to the
 * "pp_ori" preference under its enum name, showing its label on the host screen, and clearing the
 * orientation state icon's selection when the popup closes.
 */
package app.setting.sync

import app.data.AppSettings
import app.language.AppPreferences
import pagesetup.PageOrientation
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingPDFActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.OrientationPopup
import app.strings.ResourceStrings

class PageOrientationListener(val activity: SettingPDFActivity) : OrientationPopup.OrientationCallback {
    override fun onOrientationSelected(orientation: PageOrientation) {
        AppSettings.getInstance(activity).apply {
            originalMode = orientation
            AppPreferences.getInstance(appContext).putString("pp_ori", orientation.name)
        }
        // AUTO uses a fixed resource string, and every other value gets its label from
        // ResourceStrings.labelForSort.
        if (PageOrientation.AUTO == orientation) {
            activity.tvPdfOri.text = activity.getString(R.string.custom_setting_orientation_auto)
        } else {
            activity.tvPdfOri.text = ResourceStrings.labelForSort(orientation, activity)
        }
    }

    override fun onDismiss() {
        activity.ivPageOrientationState.isSelected = false
    }
}
