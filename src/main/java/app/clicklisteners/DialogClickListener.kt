/*
 * Uses the same dispatch scheme as the other click listeners: the action number picks the type the
 * target is cast to. Depending on that number, it dismisses the storage permission dialog, opens
 * an ad choices menu or link, applies a sort choice, or sends a debug type to an ad banner
 * listener.
 */
package app.clicklisteners

import ads.ui.AdChoicesHolder
import ads.ui.AdNavigator
import android.view.View
import app.data.AppSettings
import app.language.AppPreferences
import app.sync12.SortOptionsDialog
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.AdManagerBanner

class DialogClickListener(
    val target: Any,
    val actionId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                (target as StoragePermissionDialog).dismiss()
            }

            1 -> {
                (target as AdChoicesHolder).apply {
                    val context = view.context
                    val menu = menu
                    // With no menu, the url is opened directly, and nothing happens if the url is
                    // null too. A menu that is already showing is not shown twice.
                    if (menu == null) {
                        url?.also { url ->
                            AdNavigator.open(
                                url,
                                null, null, null, context
                            )
                        }
                    } else if (!menu.isShowing()) {
                        menu.show(context)
                    }
                }
            }

            2 -> {
                (target as SortOptionsDialog).apply {
                    // If the picked content type and order both match the saved ones, the dialog
                    // closes without saving or telling the listener.
                    if (currentSelectedSortContentType == AppSettings.getInstance(context).getSortBy()
                        && currentSelectedSortOrderType == AppSettings.getInstance(context).getSortOrder()
                    ) {
                        dismiss()
                    } else {
                        val instance = AppSettings.getInstance(context)
                        val contentType = currentSelectedSortContentType
                        val orderType = currentSelectedSortOrderType
                        instance.sortContentType = contentType
                        instance.sortOrderType = orderType
                        AppPreferences.getInstance(instance.context)
                            .putInt("pi_st", orderType.ordinal + contentType.ordinal * 10, true)
                        // The listener hears of the change only after the new values are stored;
                        // then the dialog closes.
                        listener.onSortChanged()
                        dismiss()
                    }
                }
            }

            else -> {
                (target as AdManagerBanner).apply {
                    listener?.onDebugTypeSelected(AdManagerBanner.DebugType.SHOW_DEBUG_PDF_SHARE_SIZE)
                }
            }
        }
    }
}
