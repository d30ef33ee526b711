package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import android.graphics.Bitmap
import app.filter.BaseGroupFilter
import app.mivora.ImageTasks
import filtertype.FilterType2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
        activity.onFilterSelected(position, filter, ArrayList(files), adapter, type, ArrayList(filters), false, previews, hadAiResult)
    }
}

/** Runs the AI filter for an off-screen page; the result waits in the pager until it is shown. */
class BackgroundAiTask(
    private val file: AiFile,
    private val activity: FilterActivity,
    private val filter: BaseGroupFilter,
    private val maxSize: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bitmap = ImageTasks.fetchImage(file, activity, filter, null) as Bitmap? ?: return
        withContext(Dispatchers.Main) {
            filter.bitmap = bitmap
            val adapter = activity.pagerAdapter ?: return@withContext
            if (adapter.filterOf(file) === filter) {
                adapter.pendingResults[file.path] =
                    FilterAdapter2.FilterPayload(listOf(bitmap), true, emptyList(), false, listOf(filter))
            }
        }
    }
}
