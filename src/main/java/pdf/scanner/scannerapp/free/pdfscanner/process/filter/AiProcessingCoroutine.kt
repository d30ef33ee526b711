/*
 * Runs a filter's network processing for one page on the IO dispatcher, then switches to the main
 * thread to update the pager adapter. The adapter's bookkeeping maps are keyed by the file's
 * relative path. Clearing the page's pending and start-time entries and stamping a reveal time
 * marks that page as done. A null result or a missing adapter leaves everything untouched.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import android.os.SystemClock
import app.mivora.mayNetProcessFilterResult
import app.filter.BaseGroupFilter
import com.google.android.gms.common.images.Size
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AiProcessingCoroutine(file: AiFile, activity: FilterActivity, expectedFilter: BaseGroupFilter, sideLength: Int) {
    val size = Size(sideLength, sideLength)
    val result = withContext(Dispatchers.IO) {
        expectedFilter.mayNetProcessFilterResult(
            aiFile = file,
            context = activity,
            size = size,
            callback = null
        )
    }
    if (result != null) {
        withContext(Dispatchers.Main) {
            val adapter = activity.pagerAdapter ?: return@withContext
            val key = file.relativePath
            // Only update if the filter hasn't changed since processing started
            if (adapter.filterMap[key] === expectedFilter) {
                adapter.cloudPendingNames.remove(key)
                adapter.loadStartTimes.remove(key)
                adapter.pendingRevealTimes[key] = SystemClock.elapsedRealtime()
                // 仅当该页未缓存过时清空自动播放记录
                if (adapter.findHolder(file, null) == null) {
                    adapter.autoPlayedNames.remove(key)
                }
            }
        }
    }
}
