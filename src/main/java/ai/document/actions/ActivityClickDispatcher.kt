/*
 * Routes one View click to one of seven handlers chosen by kind. Each branch casts the stored
 * target to the type that branch expects, and any kind outside 0 through 5 falls to the banner
 * branch. Each instance is fixed to one target and one kind, so a mismatched pair fails with a
 * ClassCastException when the click happens, not when the listener is built.
 */
package ai.document.actions

import android.content.Intent
import android.view.View
import app.details.menu.NameInputSheet as InputSheet
import app.sync12.OldSyncGuideDialog
import app.ui.callbacks2.OneArgFunction
import app.util4.AnalyticsLogger
import com.inmobi.media.oi
import pdf.scanner.scannerapp.free.pdfscanner.drive.SyncHomeActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.file.MelbeNoActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.function.sort.SortAiFileActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.pdf.setting.PDFPageSizeSettingActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner
import analytics.EventLogger

/**
 * Click listener shared by several screens; [kind] selects which handler runs on [target].
 */
class ActivityClickDispatcher(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as MelbeNoActivity).onActionClick()
            // Clears the sheet's input field, or does nothing if the field is null.
            1 -> (target as InputSheet).inputField?.setText("")
            2 -> (target as SortAiFileActivity).finish()
            3 -> {
                val activity = target as PDFPageSizeSettingActivity
                // Only a changed page size sets a result and logs an event; an unchanged choice
                // just closes the screen with no result set here.
                if (activity.adapter.selectedPageSize != activity.originalPageSize) {
                    val intent = Intent()
                    intent.putExtra("es_ppst", activity.adapter.selectedPageSize.name)
                    // The result carries the enum constant's name under es_ppst with result code
                    // 3101.
                    activity.setResult(3101, intent)
                    val pageSize = activity.adapter.selectedPageSize
                    // Name of the chosen page size as reported to analytics.
                    val name: String = when (pageSize.ordinal) {
                        0 -> activity.getString(2131951618)
                        1 -> activity.getString(2131951619)
                        2 -> activity.getString(2131951620)
                        3 -> activity.getString(2131951698)
                        4 -> activity.getString(2131951699)
                        // Ordinals 0 to 4 take their label from string resources and 5 to 8 from
                        // fixed literals; any other ordinal throws.
                        5 -> "letter"
                        6 -> "legal"
                        7 -> "executive"
                        8 -> "business_card"
                        else -> throw NoWhenBranchMatchedException()
                    }
                    // For example, ordinal 6 logs pdfsettings_pagesize_click_legal.
                    AnalyticsLogger.logPdfSettings("pdfsettings_pagesize_click_$name")
                }
                // Runs in both cases, after any setResult, so the result is already in place when
                // the screen closes.
                activity.finish()
            }
            4 -> oi.c(target as OneArgFunction, view)
            5 -> {
                val dialog = target as OldSyncGuideDialog
                val listener = dialog.owner
                // Backup sync starts only when the dialog has an owner with a non-null activity;
                // the dialog closes and the event is logged either way.
                if (listener != null) {
                    listener.activity?.let { SyncHomeActivity.start(it, "backup", false) }
                }
                dialog.close()
                EventLogger.logEvent("home", "guide_oldsync_backup")
            }
            else -> (target as AdManagerBanner).listener
                ?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_INTERNET_UNAVAILABLE)
        }
    }
}
