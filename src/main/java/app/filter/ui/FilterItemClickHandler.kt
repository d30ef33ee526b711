package app.filter.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.recyclerview.widget.RecyclerView
import app.data.AppSettings
import app.language.AppPreferences
import app.listing.PhotoListAdapter
import app.util4.AnalyticsLogger
import imagefilter.SuperMivoRa
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter

/**
 * Handles a click on a list item.
 *
 * Kind 0 selects a filter in [FilterAdapter]:
 * - Tapping the currently selected filter opens the adjust panel.
 * - Selecting a SuperMivoRa without network, while the AI file has
 *   no auto-filter result, shows the no-network dialog and keeps the
 *   current selection.
 * - Otherwise the new filter is applied and stored in the settings.
 *
 * Any other kind removes the photo at [position] from [PhotoListAdapter].
 */
class FilterItemClickHandler(
    private val adapter: RecyclerView.Adapter<*>,
    private val position: Int,
    private val kind: Int,
) : Function1<Any?, kotlin.Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val adapter = adapter as FilterAdapter
                val prevSelected = adapter.selectedIndex
                val items = adapter.filters
                // A selection outside the list counts as no current filter, so the tapped filter
                // is treated as new.
                val currentFilter = if (prevSelected >= 0 && prevSelected < items.size) {
                    items[prevSelected]
                } else null
                val pos = position
                // Positions outside the filter list are ignored.
                if (pos < 0 || pos >= items.size) return
                val newFilter = items[pos]
                val aiFile = adapter.aiFile
                val activity = adapter.activity

                var skipChange = false
                if (newFilter == currentFilter) {
                    // Already selected: open the adjustment panel
                    AnalyticsLogger.logFilter("filter_adjust_click_2")
                    activity.showAdjustPanel()
                } else if (newFilter is SuperMivoRa) {
                    val cm = activity.getSystemService(
                        Context.CONNECTIVITY_SERVICE
                    ) as ConnectivityManager
                    val network = cm.getNetworkCapabilities(cm.activeNetwork)
                    val hasNetwork = network != null && (
                        network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            network.hasTransport(
                                NetworkCapabilities.TRANSPORT_CELLULAR
                            )
                        )
                    // Without network, only a file with an existing auto-filter result can switch
                    if (!hasNetwork && aiFile != null && !aiFile.hasAutoFilterImage(activity)) {
                        activity.showNoNetworkDialog(true)
                        skipChange = true
                    }
                }

                // Apply filter change
                if (prevSelected != pos && !skipChange) {
                    adapter.selectedIndex = pos
                    activity.onFilterSelected(items[pos], currentFilter, true, false)
                    // The old and new rows are both refreshed with a payload, and each only while
                    // its index is inside the list.
                    if (prevSelected >= 0 && prevSelected < items.size) {
                        adapter.notifyItemChanged(prevSelected, 0)
                    }
                    // Read back from the adapter instead of using pos, because
                    // applyFilterSelection runs in between.
                    val newSelected = adapter.selectedIndex
                    if (newSelected >= 0 && newSelected < items.size) {
                        adapter.notifyItemChanged(newSelected, 0)
                    }
                    val useCache = adapter.isIdCard
                    val ctx = adapter.activity
                    // With useCachedType, the type goes into the in-memory setting and is written
                    // by name under "ps_ft_idc". Otherwise setFilterType stores it.
                    if (useCache) {
                        val settings = AppSettings.FACTORY.getInstance(ctx)
                        val ft = items[pos].getFilterType()
                        settings.setCachedFilterType(ft)
                    } else {
                        AppSettings.FACTORY.getInstance(ctx)
                            .setFilterType(items[pos].getFilterType())
                    }
                }
            }
            else -> {
                val adapter = adapter as PhotoListAdapter
                val pos = position
                // pos must be a valid index in photoUris, or removeAt throws.
                adapter.notifyItemRemoved(pos)
                val listener = adapter.listener
                val photoUris = listener.photoUris
                photoUris.removeAt(pos)
                listener.feedbackPhotoAdapter.notifyItemRemoved(pos)
                // Every remaining item is rebound because the items after pos have moved down by
                // one.
                listener.feedbackPhotoAdapter.notifyItemRangeChanged(
                    0, photoUris.size
                )
                listener.updatePhotoViews()
            }
        }
    }
}
