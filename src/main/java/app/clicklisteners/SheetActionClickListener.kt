/*
 * One more kind-switched click listener for unrelated screens: kind 0 confirms a sync delete, kind
 * 1 applies a view-type choice, kinds 2 to 4 pass the click to other handlers, and any other kind
 * sends SHOW_APP_INCOMPLETE to an AdManagerBanner listener. target must have the type its kind
 * expects, or the cast throws.
 */
package app.clicklisteners

import ai.document.actions.AiFileViewTypeDialog
import android.view.View
import app.cachefile.CacheFlags
import app.data.AppSettings
import app.language.AppPreferences
import com.inmobi.media.l4_2
import document.SortOrder
import ads.ui.J_2
import ads.ui.V6_2
import ads.ui.v5_2
import analytics.EventLogger
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner

class SheetActionClickListener(
    private val target: Any,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // The drive delete event is logged first, then true goes to the optional callback
                // and the dialog closes.
                AnalyticsLogger.logSync("sync_delete_drive_click")
                val dialog: SyncDeleteDialog = target as SyncDeleteDialog
                if (dialog.callback != null) {
                    dialog.callback!!.onResult(true)
                }
                dialog.dismiss()
                return
            }

            1 -> {
                val dialog = target as AiFileViewTypeDialog

                val currentType = dialog.currentAiFileViewType
                // Only a choice that differs from the saved type is written; picking the current
                // type just closes the dialog.
                if (currentType != AppSettings.getInstance(dialog.context).getFirstOnTopType()) {
                    val settings = AppSettings.getInstance(dialog.context)
                    val viewType = dialog.currentAiFileViewType
                    // The choice is saved through AppSettings and again under ps_afvbt by enum
                    // name, then the list is refreshed and CacheFlags.locked is set.
                    settings.setFirstOnTopType(viewType)
                    AppPreferences.getInstance(settings.appContext).putString("ps_afvbt", viewType.name)
                    val activity = dialog.listener.activity
                    activity.refreshList()
                    CacheFlags.getInstance().locked = true

                    // The type is read back after saving, so FIRST_ON_TOP logs the ascending event
                    // and any other type the descending one.
                    if (AppSettings.getInstance(activity).getFirstOnTopType() == SortOrder.FIRST_ON_TOP) {
                        EventLogger.logEvent("file_details", "file_details_more_viewby_asc")
                    } else {
                        EventLogger.logEvent("file_details", "file_details_more_viewby_des")
                    }
                }
                dialog.dismiss()
                return
            }

            2 -> {
                l4_2.a(target as l4_2, v)
                return
            }

            3 -> {
                val owner = target as J_2
                val clickAction = v5_2(8, owner.w)
                owner.b.c(v, clickAction)
                return
            }

            4 -> {
                (target as V6_2).f.a(v, 1)
                return
            }

            else -> {
                val dialog: AdManagerBanner = target as AdManagerBanner
                val handler = dialog.listener
                if (handler != null) {
                    handler.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_APP_INCOMPLETE)
                }
            }
        }
    }
}
