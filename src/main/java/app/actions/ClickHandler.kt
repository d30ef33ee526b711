/*
 * Groups click and stream callbacks into one function object selected by caseIndex, with owner
 * cast to each branch's host and the argument cast to that branch's input. Case 0 builds a
 * backup-mode popup anchored to the clicked view and hands the activity and window to each
 * option's listener. Case 1 returns the document ids to the calling activity. Case 3 copies an
 * input stream into the owner file and returns the byte count from copyTo. The remaining branches
 * start a purchase, toggle the page-name setting, pass a fixed address to the owner's a method, or
 * launch the passport tool.
 */
package app.actions

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.l0_2
import app.data.AppSettings
import app.data.AccountCache
import app.util4.AnalyticsLogger
import document.AiDocumentType
import app.language.AppPreferences as PreferenceStore
import analytics.EventLogger
import ui.home.HomeToolsFragment
import pdf.scanner.scannerapp.free.pdfscanner.MainActivity
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.home.setting.SettingPDFActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.sort.SortAiDocumentActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.RemoveAdActivity
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Any caseIndex other than 0 to 5 runs the passport branch.
 */
class ClickHandler(val owner: Any, val caseIndex: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                val anchor = value as View
                val activity = owner as SyncHomeActivity
                val contentView = LayoutInflater.from(activity).inflate(2131558967, null)
                // The window is focusable and, with outside touches enabled below, closes when the
                // user taps outside it.
                val window = PopupWindow(contentView, -2, -2, true)
                window.setBackgroundDrawable(ColorDrawable(0))
                window.isOutsideTouchable = true
                val firstOption = contentView.findViewById<TextView>(2131363397)
                firstOption.setText(2131952281)
                val secondOption = contentView.findViewById<TextView>(2131363398)
                secondOption.setText(2131952390)
                // Automatic backup selects the first option; manual backup selects the second.
                val firstSelected = AccountCache.getInstance(activity).autoBackupEnabled
                // One tint list is built and applied only to whichever option is currently
                // selected.
                val highlight = ColorStateList.valueOf(ContextCompat.getColor(activity, 2131100566))
                // Only the currently selected option gets the highlighted background
                firstOption.setBackgroundResource(if (firstSelected) 2131231523 else 0)
                firstOption.backgroundTintList = if (firstSelected) highlight else null
                // The second option uses a different background resource from the first; with auto
                // backup off, the second gets that background and the tint, while the first gets
                // resource 0, which removes its background.
                secondOption.setBackgroundResource(if (!firstSelected) 2131231522 else 0)
                secondOption.backgroundTintList = if (!firstSelected) highlight else null
                // The first option gets its own listener class and the second a PopupClickListener
                // with case 0; both receive the activity and this window.
                firstOption.setOnClickListener(PopupFirstOptionListener(activity, window))
                secondOption.setOnClickListener(PopupClickListener(0, activity, window))
                // Drops below the anchor, shifted up by the given dimension in pixels through the
                // negative y offset.
                window.showAsDropDown(
                    anchor,
                    0,
                    -activity.resources.getDimensionPixelSize(2131165325),
                    8388613
                )
                Unit
            }

            1 -> {
                value as View
                // Ids are collected in the current order of activity.documents, so the result
                // keeps that order.
                val ids = ArrayList<Long>()
                val activity = owner as SortAiDocumentActivity
                for (document in activity.documents) {
                    ids.add(document.id)
                }
                val intent = Intent()
                // ArrayList is Serializable, so the ids are stored under "ext_ad_ids" for the
                // caller to read back.
                intent.putExtra("ext_ad_ids", ids)
                // The result is set before finish so that it is delivered when the activity
                // closes.
                activity.setResult(-1, intent)
                activity.finish()
                Unit
            }

            2 -> {
                // The string argument is only type-checked; the address passed on never changes.
                value as String
                (owner as l0_2).a("https://cdn-f.adsmoloco.com/moloco-cdn/privacy.html")
                Unit
            }

            3 -> {
                val stream = value as InputStream
                // use closes the file stream even if the copy throws, while the input stream stays
                // open for the caller; any existing file content is replaced.
                FileOutputStream(owner as File).use { output -> stream.copyTo(output) }
            }

            4 -> {
                value as View?
                val activity = owner as RemoveAdActivity
                // The purchase starts before anything is logged; fromHome only chooses which event
                // category records the click.
                activity.startPurchase("removeadsbasic")
                if (activity.fromHome) {
                    EventLogger.log("removead_home", "removead_continue")
                } else {
                    EventLogger.log("removead_setting", "removead_continue")
                }
                Unit
            }

            5 -> {
                value as View?
                val activity = owner as SettingPDFActivity
                val pageNameSwitch = activity.swShowPageName
                // The switch is flipped in code, and its new state is read back and written to
                // both the settings object and the "sp_name" preference, keeping the two in step.
                pageNameSwitch.isChecked = !pageNameSwitch.isChecked
                val settings = AppSettings.getInstance(activity)
                val checked = activity.swShowPageName.isChecked
                settings.showPageName = checked
                PreferenceStore.getInstance(settings.context).putBoolean("sp_name", checked)
                // For example, a checked switch produces the event pdfdisplay_showname_on.
                val event = "pdfdisplay_showname_" + (if (activity.swShowPageName.isChecked) "on" else "off")
                AnalyticsLogger.logSettings(event)
                Unit
            }

            else -> {
                value as View
                AnalyticsLogger.logTools("tools_click_passport")
                val tool = AiDocumentType.PASSPORT
                val fragment = owner as HomeToolsFragment
                val hostActivity = fragment.activity
                // The tool opens only when the host is a MainActivity; the ad check below runs
                // regardless.
                if (hostActivity != null && hostActivity is MainActivity) {
                    fragment.launchPdfTool(tool)
                }
                fragment.showAdIfReady()
                Unit
            }
        }
    }
}
