/*
 * Routes clicks from several screens through one Function1: kind picks the branch, and target is
 * cast to the screen class that branch expects. Each branch casts arg to View (AppCompatTextView
 * for kind 1) and target to one specific class, so a handler built with a mismatched kind and
 * target throws ClassCastException on its first click. Kinds 0 to 4 have their own branches, and
 * any other value falls through to the tools branch that opens the photo album picker.
 */
package app.ocr

import analytics.EventLogger
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.cachefile.CacheFileHelper
import app.data.FileDataRepo
import app.dialog.LocationDialog
import files.FileListFragment
import app.melbeno.sync.HomeFragment
import app.log.ErrorLogger
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.album.SelectPhotoFromAlbumActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.ShareSubscribeActivity
import ui.home.HomeToolsFragment
import app.util4.AnalyticsLogger
import util.openLocationSettings

// One click handler shared by several screens; kind selects the action and target is its owner.
class ClickAction(
    val target: Any,
    val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(arg: Any?) {
        when (kind) {
            // Kind 0 toggles the source image on the OCR result screen, and the image's current
            // visibility decides which way the toggle goes.
            0 -> {
                val view = arg as View
                val activity = target as OCRActivity
                // Each click flips the image and sets the label, icon and event to match the new
                // state.
                if (activity.photoViewAnchorView.visibility == View.VISIBLE) {
                    // GONE rather than INVISIBLE, so the hidden image also gives up its layout
                    // space.
                    activity.photoViewAnchorView.visibility = View.GONE
                    activity.viewOptionTV.text = activity.getString(0x7f1300d4)
                    activity.viewOptionIV.setImageResource(0x7f080445)
                    EventLogger.logEvent("ocr_result", "ocrresult_hideimg_click")
                } else {
                    activity.photoViewAnchorView.visibility = View.VISIBLE
                    activity.viewOptionTV.text = activity.getString(0x7f1302cf)
                    activity.viewOptionIV.setImageResource(0x7f080438)
                    EventLogger.logEvent("ocr_result", "ocrresult_viewimg_click")
                }
            }

            // Kind 1 logs the click, opens the system location settings from the dialog's
            // activity, then dismisses the dialog.
            1 -> {
                val view = arg as AppCompatTextView
                EventLogger.logEvent("location", "location_click")
                val dialog = target as LocationDialog
                openLocationSettings(dialog.activity)
                dialog.dismiss()
            }

            2 -> {
                val view = arg as View
                EventLogger.logEvent("home", "home_fileimport_click")
                val activity = (target as HomeFragment).activity
                // A fragment with no attached activity has a null activity here, so the click then
                // does nothing.
                if (activity != null) {
                    // A launch failure, such as no app able to handle GET_CONTENT, is logged
                    // instead of crashing, and the second event is logged only when the launch
                    // succeeded.
                    try {
                        val intent = Intent("android.intent.action.GET_CONTENT")
                        // The picker offers only PDF documents.
                        intent.type = "application/pdf"
                        // The result comes back under request code 286.
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        activity.startActivityForResult(intent, 286)
                        EventLogger.logEvent("fileimport", "fileimport_click_home")
                    } catch (e: Exception) {
                        ErrorLogger.logError("afkvufuoff", e)
                    }
                }
            }

            3 -> {
                val view = arg as View
                val activity = target as ShareSubscribeActivity
                AnalyticsLogger.logVipInapp("vip_buy_click_" + activity.getSourceTag())
                // The discount event is only extra logging, because the purchase starts with the
                // free-trial plan id whether or not the discount applies.
                if (activity.isYearlyDiscountEligible()) {
                    EventLogger.logEvent("vip_discounts", "vip_discounts_click")
                }
                activity.startPurchase(activity.getFreeTrialPlanId())
            }

            // Kind 4 forwards to the fragment's listener, and with no listener set the click is
            // ignored.
            4 -> {
                val view = arg as View
                (target as FileListFragment).listener?.onActionClick()
            }

            else -> {
                // Any kind other than 0 to 4 lands here and treats target as HomeToolsFragment.
                val view = arg as View
                AnalyticsLogger.logToolsEvent("tools_click_image")
                val fragment = target as HomeToolsFragment
                if (fragment.activity is MainActivity) {
                    val activity = fragment.activity
                    if (activity is MainActivity) {
                        // The document is created in the repository's root folder before the album
                        // picker opens, and that folder's id goes along as the el_pfi extra.
                        val folder = FileDataRepo.getInstance(activity).rootFolder
                        val folderId = folder.id
                        CacheFileHelper.getInstance(activity).createDocument(activity, folder, false)
                        val intent = Intent(activity, SelectPhotoFromAlbumActivity::class.java)
                        intent.putExtra("ei_rc", 1)
                        intent.putExtra("ei_ft", 1)
                        intent.putExtra("el_pfi", folderId)
                        activity.startActivityForResult(intent, 1)
                    }
                }
                // The ad check runs even when the activity is not a MainActivity and nothing was
                // launched.
                fragment.showAdIfReady()
            }
        }
    }
}
