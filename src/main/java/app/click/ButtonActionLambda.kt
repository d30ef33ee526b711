/*
 * Maps an integer kind fixed at construction to one of eight click or callback actions, with
 * invoke casting the stored target and the single argument to the types that branch needs. Kind 0
 * and kinds 2 through 4 hand off to another call and return whatever it gives back. Kinds 1, 5, 6
 * and every other value act on a screen and return Unit. A target or input of the wrong type for
 * the kind makes invoke throw ClassCastException, so each creator must pair kind and target
 * consistently.
 */
package app.click

import android.view.View
import app.util4.AnalyticsLogger
import analytics.EventLogger
import app.setting.sync.DropdownPopup
import com.inmobi.media.Ej
import com.inmobi.media.Hg_2
import com.inmobi.media.N4_2
import com.inmobi.media.U7_2
import com.inmobi.media.Zi
import com.inmobi.media.r6_2
import org.json.JSONObject
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.ScanSettingsActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.file.AiFileListActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.sign.AddSignatureActivity
import app.context.FeedbackBaseActivity

class ButtonActionLambda(@JvmField val target: Any?, @JvmField val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any {
        val it = kind
        val self = target
        // Any kind outside 0 through 6 falls to the else branch, so a kind of 7 or 100 alike opens
        // the scan quality dropdown.
        return when (it) {
            0 -> {
                (self as CameraPanelView).onCreateNewTabClick(input as View)
            }
            1 -> {
                val it = input as View?
                val self = self as AiFileListActivity
                val test = AiFileListActivity.INITIAL_PAGE_INDEX
                // Saving comes before the analytics event, so if saveToGallery throws, the save
                // click is never logged.
                self.saveToGallery()
                val key = "img_details"
                val path = "img_details_save_click"
                EventLogger.logEvent(key, path)
                Unit
            }
            2 -> {
                U7_2.a(self as Hg_2, input as Ej)
            }
            3 -> {
                Zi.a(self as Set<*>, input as N4_2)
            }
            4 -> {
                r6_2.a(self as r6_2, input as JSONObject)
            }
            5 -> {
                val it = input as View?
                val self = self as AddSignatureActivity
                val test = AddSignatureActivity.NO_VALUE
                self.finish()
                Unit
            }
            6 -> {
                val it = input as View?
                val self = self as FeedbackBaseActivity
                val test = FeedbackBaseActivity.unusedFlag
                self.onBackPressed()
                Unit
            }
            else -> {
                val it = input as View?
                val self = self as ScanSettingsActivity
                val test = ScanSettingsActivity.DEFAULT_VALUE
                val id = self.findViewById<View>(R.id.tv_scan_quality)
                // The dropdown is built with the activity and its scan quality text view, then the
                // choice is logged under the scansettings_quality action.
                DropdownPopup(self, id)
                AnalyticsLogger.logSettings("scansettings_quality")
                Unit
            }
        }
    }
}
