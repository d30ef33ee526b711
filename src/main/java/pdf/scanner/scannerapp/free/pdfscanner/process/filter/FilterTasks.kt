/*
 * Packages one filter choice as a suspend function of a CoroutineScope, so it can be launched
 * later. Running it hands the captured page files, filter list, adapter, position, type, previews
 * and AI flag to FilterActivity.onFilterSelected.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import android.graphics.Bitmap
import app.filter.BaseGroupFilter
import filtertype.FilterType2
import kotlinx.coroutines.CoroutineScope

/** Applies the selected filter to the current page's files (see FilterActivity.onFilterSelected). */
class ApplyFilterTask(
    private val files: List<AiFile>,
    private val filters: List<BaseGroupFilter?>,
    private val activity: FilterActivity,
    private val filter: BaseGroupFilter,
    private val skipTip: Boolean,
    private val adapter: FilterAdapter2,
    private val position: Int,
    private val type: FilterType2,
    private val previews: ArrayList<Bitmap?>,
    private val hadAiResult: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Files and filters are passed as new ArrayList copies, so a change to either list on one
        // side does not show up on the other.
        activity.onFilterSelected(position, filter, ArrayList(files), adapter, type, ArrayList(filters), false, previews, hadAiResult)
    }
}
