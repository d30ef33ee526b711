/*
 * Renders one filter's preview on the calling coroutine and shows it only if the request is still
 * current. The source bitmap comes from the adapter's cache and is attached to the filter only
 * when the filter has none. The rendered result is then checked on the main thread before it is
 * shown, and requestedNames drops the key on every exit.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import app.filter.BaseGroupFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorLogger
import ai.file.model.AiFile
import java.util.concurrent.CancellationException

class InitMissingAdjustBitmapCoroutine(
    private val adapter: FilterPicAdapter,
    private val item: AiFile,
    private val adjustParams: BaseGroupFilter,
    private val cacheKey: String,
    private val category: FilterPicAdapter.FilterViewHolder,
    private val maxSize: Int,
) {
    suspend fun invoke() {
        try {
            val source = adapter.loadBitmapCached(item)

            // An existing bitmap on the filter is kept rather than replaced.
            if (adjustParams.getBitmap() == null) {
                adjustParams.setBitmap(source)
            }

            val rendered = adjustParams.render()
            if (rendered != null) {
                withContext(Dispatchers.Main) {
                    // This is an identity check: if a different filter now sits under the same
                    // key, this render is stale and is dropped.
                    if (adapter.filterResults[cacheKey] !== adjustParams) return@withContext
                    if (!adapter.isInVisiblePage(item, category)) return@withContext
                    // remove returns true only while the key is still marked as loading, so each
                    // loading mark leads to at most one showBitmap.
                    if (adapter.loadingNames.remove(cacheKey)) {
                        adapter.showBitmap(category, maxSize, rendered)
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops, instead of being logged as an
            // error.
            throw e
        } catch (e: Throwable) {
            ErrorLogger.logError("filter_adjust_init", e)
        } finally {
            // This runs after success, failure and cancellation alike, so the key can be requested
            // again.
            adapter.requestedNames.remove(cacheKey)
        }
    }
}
