/*
 * Reacts to a sort change by reloading the list and then logging three events: a generic sort
 * click, one for the current sort field and one for the current order.
 */
package app.melbeno.listview

import app.data.AppSettings
import app.sync12.SortOptionsDialog
import app.ui2.BaseActivity
import app.util4.AnalyticsLogger
import document.SortField
import document.SortOrder2

class SortOptionHandler(
    private val context: BaseActivity,
    private val host: MelbeNoListViewInterface
) : SortOptionsDialog.SortOptionsListener {

    override fun onSortChanged() {
        host.reloadMelbeNo(context, true)

        AnalyticsLogger.logEvent(
            "home",
            "home_sort_click"
        )

        // Field and order are read from AppSettings after the reload, so the events report
        // whatever is stored at that moment; for example, name and descending log home_sort_click,
        // home_sort_name_click and home_sort_des_click.
        val sortBy = AppSettings.getInstance(context).getSortBy()
        // Both when expressions have no else, so adding a SortField or SortOrder2 value will not
        // compile until an event is mapped.
        val sortEvent = when (sortBy) {
            SortField.MODIFIED_DATE -> "home_sort_modi_click"
            SortField.CREATION_DATE -> "home_sort_create_click"
            SortField.FILE_NAME -> "home_sort_name_click"
        }
        AnalyticsLogger.logEvent("home", sortEvent)

        val sortOrder = AppSettings.getInstance(context).getSortOrder()
        val orderEvent = when (sortOrder) {
            SortOrder2.ASCENDING -> "home_sort_asc_click"
            SortOrder2.DESCENDING -> "home_sort_des_click"
        }
        AnalyticsLogger.logEvent("home", orderEvent)
    }
}
