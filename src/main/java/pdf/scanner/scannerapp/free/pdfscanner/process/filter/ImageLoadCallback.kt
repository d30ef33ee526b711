/*
 * A TaskListener tied to the holder, file, filter and timestamp captured when one filter task of
 * FilterAdapter2 starts. Each callback runs an isStillCurrent check, looks up the holder with
 * findHolder, and calls refreshPreview: with true on start and false afterwards. When findHolder
 * finds none after progress or completion, the file's entries in loadStartTimes and
 * autoPlayedNames are dropped. cloudPendingNames loses the path on progress and completion even
 * when the check fails.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import android.os.SystemClock
import app.mivora.TaskListener
import app.filter.BaseGroupFilter
import app.util4.AnalyticsLogger
import app.util4.ViewHolderUtils
import app.math.MathUtils

internal class ImageLoadCallback(
    private val holder: FilterAdapter2.FilterViewHolder,
    private val data: AiFile,
    private val filter: BaseGroupFilter,
    private val timestamp: Long,
    private val isPreviewMode: Boolean,
    private val adapter: FilterAdapter2
) : TaskListener {
    override fun onStart() {
        val rp = data.getRelativePath()
        if (!adapter.isStillCurrent(holder, data, filter, timestamp)) return
        adapter.findHolder(data, holder)?.let { h ->
            val pos = ViewHolderUtils.getSafeAdapterPosition(h)
            // A holder whose adapter position is -1 is not refreshed.
            if (pos != -1) adapter.refreshPreview(h, pos, true, rp)
        }
    }

    override fun onProgress(costMillis: Long?) {
        val rp = data.getRelativePath()
        // Reference equality: the reveal time is recorded only if filterMap still holds this exact
        // filter instance for the path.
        if (isPreviewMode && adapter.filterMap[rp] === filter) {
            adapter.pendingRevealTimes[rp] = SystemClock.elapsedRealtime()
        }
        adapter.cloudPendingNames.remove(rp)
        if (!adapter.isStillCurrent(holder, data, filter, timestamp)) {
            // Timing is logged even when the result is stale.
            costMillis?.let { logTime(it) }
            return
        }
        adapter.findHolder(data, holder)?.let { h ->
            if (!isPreviewMode) {
                val pos = ViewHolderUtils.getSafeAdapterPosition(h)
                adapter.refreshPreview(h, pos, false, rp)
            }
        } ?: run {
            adapter.loadStartTimes.remove(rp)
            adapter.autoPlayedNames.remove(rp)
        }
        costMillis?.let { logTime(it) }
    }

    override fun onComplete() {
        val rp = data.getRelativePath()
        adapter.cloudPendingNames.remove(rp)
        if (!adapter.isStillCurrent(holder, data, filter, timestamp)) return
        adapter.findHolder(data, holder)?.let { h ->
            val pos = ViewHolderUtils.getSafeAdapterPosition(h)
            adapter.refreshPreview(h, pos, false, rp)
        } ?: run {
            adapter.loadStartTimes.remove(rp)
            adapter.autoPlayedNames.remove(rp)
        }
    }

    /**
     * Example: 2500 ms becomes 2.5 seconds, which is passed to MathUtils.round and appended to the
     * event name.
     */
    private fun logTime(costMillis: Long) = AnalyticsLogger.logAiTime("ai_image_time_${MathUtils.round(costMillis / 1000.0)}")
}
