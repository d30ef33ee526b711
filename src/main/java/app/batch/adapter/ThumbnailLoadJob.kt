/*
 * Loads and shows the thumbnail for one page of the batch adapter, as a suspend call that moves
 * filter work onto Dispatchers.Default. When the adapter has results or an AI mode, it picks a
 * filter for the holder and shows a resized preview first. A plain filter is then simply given
 * that bitmap, while a SuperMivoRa filter gets a TaskListener through ImageTasks that toggles the
 * loading indicator and badge. Saved parameters and results are then applied and the filter
 * renders; otherwise the page document is rendered directly. The thumbnail view's tag is set to
 * the page path first and checked again before late UI updates, so an older job does not overwrite
 * a holder that was rebound.
 */
package app.batch.adapter

import aidocument.renderAiDocument
import aidocument.resizeAiDocument
import aidocument.resizeAiDocumentAsync
import app.mivora.ImageTasks
import app.mivora.NetTaskRegistry
import app.mivora.TaskListener
import android.graphics.Bitmap
import android.view.View
import app.editdata.FilterData
import imagefilter.SuperMivoRa
import filtertype.FilterFactory
import filtertype.FilterType2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import thumbnail.renderThumbnail

internal class ThumbnailLoadJob(
    private val adapter: BatchEditAiDocumentAdapter,
    private val position: Int,
    private val holder: BatchEditAiDocumentAdapter.PageViewHolder,
    private val skipCache: Boolean
) {
    suspend fun load() {
        val pageDoc = adapter.pages[position]
        // Callbacks and the final step compare this tag to tell whether the holder still shows
        // this page.
        holder.thumbnail.tag = pageDoc.relativePath
        val activity = adapter.activity

        var renderedBitmap: Bitmap
        if (adapter.results != null || adapter.aiMode != null) {
            // With an AI mode, the page's filter data is first replaced from processorFilter, or
            // cleared when that is null. That data is built into a filter, with a new filter of
            // the AI mode's type as fallback. Without an AI mode, the page's stored filter or a
            // RAW filter is used.
            holder.processor = adapter.aiMode?.let { mivoRaType ->
                pageDoc.filterData = adapter.processorFilter?.let { FilterData.fromFilter(it) }
                FilterData.buildFilter(pageDoc, activity) ?: FilterFactory.create(mivoRaType, activity)
            } ?: FilterData.buildFilter(pageDoc, activity) ?: FilterFactory.create(FilterType2.RAW, activity)

            val thumbBitmap = pageDoc.resizeAiDocument(activity, holder.thumbnail.width, holder.thumbnail.height)

            // The unprocessed preview is shown only when no cached thumbnail exists for this
            // position, so a cached result is not replaced by a raw image while rendering.
            if (adapter.thumbnails[position] == null) {
                holder.thumbnail.setImageBitmap(thumbBitmap)
            }

            val processor = holder.processor
            if (processor !is SuperMivoRa) {
                // 非 AI 滤镜: 在后台线程把缩略图交给滤镜
                adapter.setLoadingVisible(holder, false)
                holder.badge.visibility = View.GONE
                withContext(Dispatchers.Default) {
                    holder.processor?.setBitmap(thumbBitmap)
                }
            } else {
                val existingTask = NetTaskRegistry.getTask(pageDoc.relativePath)
                // This path is also taken when a task for this page exists, is not processing, has
                // waiting entries, and the adapter already has a pending update.
                val batchSkipRequest = existingTask != null
                        && !existingTask.isProcessing
                        && existingTask.waitCount > 0
                        && adapter.hasPendingUpdate
                val needsFullResolution = skipCache || batchSkipRequest

                if (needsFullResolution) {
                    adapter.setLoadingVisible(holder, false)
                    // Without an auto-filter image only the badge is shown; otherwise the document
                    // is resized asynchronously and handed to the filter's padToEven.
                    if (!pageDoc.hasAutoFilterImage(activity)) {
                        holder.badge.visibility = View.VISIBLE
                    } else {
                        holder.badge.visibility = View.GONE
                        val mivoRa = holder.processor
                        if (mivoRa is SuperMivoRa) {
                            pageDoc.resizeAiDocumentAsync(activity, thumbBitmap.width, thumbBitmap.height)
                                ?.let { mivoRa.padToEven(it) }
                        }
                    }
                } else {
                    // Each callback does nothing once the adapter leaves SUPER_AI mode or the
                    // holder has been rebound to another page.
                    val callback = object : TaskListener {
                        override fun onStart() {
                            if (adapter.aiMode != FilterType2.SUPER_AI) return
                            if (holder.thumbnail.tag != pageDoc.relativePath) return
                            // A ResultDispatcher for this position is attached to the running
                            // task.
                            NetTaskRegistry.getTask(pageDoc.relativePath)?.pendingResult =
                                ResultDispatcher(adapter, position)
                            holder.badge.visibility = View.GONE
                            adapter.setLoadingVisible(holder, true)
                        }

                        override fun onComplete() {
                            if (adapter.aiMode != FilterType2.SUPER_AI) return
                            if (holder.thumbnail.tag != pageDoc.relativePath) return
                            adapter.setLoadingVisible(holder, false)
                            holder.badge.visibility = View.VISIBLE
                            // Locking on the adapter means that, among concurrent completions,
                            // only the first to find hasPendingUpdate false sets it and notifies
                            // the listener.
                            synchronized(adapter) {
                                if (!adapter.hasPendingUpdate) {
                                    adapter.hasPendingUpdate = true
                                    adapter.listener.onPendingUpdate()
                                }
                            }
                        }

                        override fun onProgress(progress: Long?) {
                            if (adapter.aiMode != FilterType2.SUPER_AI) return
                            if (holder.thumbnail.tag != pageDoc.relativePath) return
                            holder.badge.visibility = View.GONE
                        }
                    }
                    holder.processor?.let {
                        ImageTasks.displayImageWithListener(
                            it, activity, null, thumbBitmap, pageDoc, callback
                        )
                    }
                    // When the existing task's state is 8, the job ends here without rendering,
                    // caching or replacing the preview.
                    val taskId = existingTask
                    if (taskId != null && taskId.state == 8) return
                }
            }

            // 只有当前滤镜与 processorFilter 类型一致时才沿用它的滤镜参数
            val fromFilter = adapter.processorFilter
            // Saved parameters are reused only for a SuperMivoRa whose filterType equals
            // processorFilter's; a non-AI filter or a mismatched type gives null filterData.
            val needResult = if (holder.processor is SuperMivoRa) {
                fromFilter?.filterType == holder.processor?.filterType
            } else false
            val filterData = if (needResult) fromFilter?.let { FilterData.fromFilter(it) } else null

            renderedBitmap = withContext(Dispatchers.Default) {
                filterData?.let {
                    pageDoc.filterData = it
                    holder.processor?.let { filter -> FilterData.applyTo(it, activity, filter) }
                }
                // Results are applied after the saved parameters, so they take precedence, and the
                // page's filterData is then rebuilt from the filter's final state.
                adapter.results?.let { results ->
                    holder.processor?.let {
                        it.applyResults(results)
                        pageDoc.filterData = FilterData.fromFilter(it)
                    }
                }
                if (holder.processor is SuperMivoRa) {
                    if (adapter.pages[position].hasAutoFilterImage(activity)) {
                        adapter.markPageLoaded(position)
                    }
                }
                // With no processor, the resized preview itself becomes the result.
                holder.processor?.render() ?: thumbBitmap
            }
        } else {
            renderedBitmap = pageDoc.renderAiDocument(activity, holder.thumbnail.width, holder.thumbnail.height)
        }

        // Stop if the holder now shows another page, so a stale bitmap is neither displayed nor
        // cached.
        if (holder.thumbnail.tag != pageDoc.relativePath) return
        val renderer = adapter.renderer
        if (renderer != null) {
            renderedBitmap = renderThumbnail(renderedBitmap, renderer)
        }
        // A bitmap is cached only while the badge is hidden, so badged pages are rendered again on
        // the next load.
        if (holder.badge.visibility != View.VISIBLE) {
            adapter.thumbnails.put(position, renderedBitmap)
        }
        holder.thumbnail.setImageBitmap(renderedBitmap)
        adapter.setLoadingVisible(holder, false)
    }
}
