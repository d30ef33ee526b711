/*
 * Shows the batch's pages as numbered thumbnails, each rendered off the main thread with the
 * chosen filter and cached by position. setProcessor swaps the filter type, and resolveResults
 * fixes one shared set of adjustable values applied to every thumbnail. In SUPER_AI mode each row
 * also reflects its NetTaskRegistry task with a loading view or a pending badge. Integer payloads
 * let callers refresh just that state (0), rebind the row (1) or cancel its load (2). Each
 * finished load or badge refresh sets a bit in loadedPages, and once all pages are set the
 * activity's hint is hidden.
 */
package app.batch.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.ai.document.resizeAiDocument
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import ai.file.model.AiFile
import app.mivora.NetTaskRegistry
import app.editdata.FilterData
import app.filter.BaseGroupFilter
import app.filter.BaseGroupFilter.AdjustableFilterModel
import filtertype.FilterFactory
import filtertype.FilterType2
import app.thumbnail.ThumbnailEntry
import app.util4.safeAdapterPosition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.file.batch.BatchEditAiDocumentActivity
import java.util.BitSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

class BatchPageAdapter(
    val activity: BatchEditAiDocumentActivity,
    private val host: BatchEditAiDocumentActivity,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(activity)
    /**
     * Rendered thumbnails keyed by adapter position. Bind coroutines write them after the IO step,
     * and each bind reads them first so a cached page shows at once.
     */
    val thumbnails = ConcurrentHashMap<Int, Bitmap>()
    var processor: BaseGroupFilter? = null
    var aiMode: FilterType2? = null

    /**
     * Copy-on-write set of positions that finished loading. It stays null until resetLoadedPages
     * or a filter type change gives it a fresh empty BitSet, and while it is null markPageLoaded
     * never hides the hint.
     */
    var loadedPages: AtomicReference<BitSet>? = null

    /**
     * The pending badge is shown only while this is true; resetLoadedPages and setProcessor both
     * clear it.
     */
    var hasPendingUpdate = false
    var renderer: ThumbnailEntry? = null

    var pages: ArrayList<AiFile> = ArrayList()

    private class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail: AppCompatImageView = itemView.findViewById(R.id.imageMageView)
        val pageNumber: AppCompatTextView = itemView.findViewById(R.id.textPageNumber)
        val loadingView: View = itemView.findViewById(R.id.shimmerViewContainer)
        val badge: AppCompatImageView = itemView.findViewById(R.id.imageBadge)
        var loadJob: Job? = null
        var processor: BaseGroupFilter? = null
    }

    private fun markPageLoaded(position: Int) {
        try {
            // Each update clones the set before setting the bit, so a BitSet already returned by
            // get() is never mutated while another caller counts it.
            loadedPages?.getAndUpdate { bitSet ->
                (bitSet.clone() as BitSet).apply { set(position) }
            }

            val allLoaded = loadedPages?.let { ref ->
                val bits = ref.get()
                // cardinality counts distinct bits, so marking a page twice does not count twice.
                // With 3 pages and bits 0 and 1 set it is 2; only after bit 2 is set does 3 == 3
                // hide the hint.
                bits != null && bits.cardinality() == pages.size
            } ?: false

            if (allLoaded) {
                // Posted to the main dispatcher because the hint is a view.
                host.launch(Dispatchers.Main) {
                    host.hintView?.visibility = View.GONE
                }
            }

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun setLoadingVisible(holder: PageViewHolder, visible: Boolean) {
        holder.loadingView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The values of the adjustable filters the pages share (RAW defaults when they differ). */
    fun cloneFilters(): ArrayList<AdjustableFilterModel> = resolveResults()

    /**
     * The page thumbnail with the chosen filter applied to a copy (the page's AI result when it has
     * one; the AI filter itself runs on the filter server, not here).
     */
    private suspend fun AiFile.loadThumbnail(context: Context, isModified: Boolean): Bitmap? {
        val base = if (isModified) BitmapFactory.decodeFile(getAutoFilterImagePath(context))
        else resizeAiDocument(context, null, null)
        val type = processor?.getFilterType() ?: return base
        if (base == null || type == FilterType2.SUPER_AI) return base
        // Each call builds its own filter instance, so loads running at the same time on IO never
        // share one filter's bitmap.
        val filter = FilterFactory.create(type, context)
        results?.let { filter.applyValuesFrom(it) }
        filter.setBitmap(base)
        return filter.render() ?: base
    }

    fun resetLoadedPages() {
        hasPendingUpdate = false
        // The new empty set keeps the hint up until pages are marked again. Payload 1 makes every
        // row run bindPage, which marks each page whose thumbnail loads.
        loadedPages = AtomicReference(BitSet(pages.size))
        for (i in pages.indices) {
            notifyItemChanged(i, 1)
        }
    }

    /**
     * Kotlin already generates setProcessor for the var processor property, so this method needs
     * another JVM name to avoid a signature clash.
     */
    @JvmName("applyProcessor")
    fun setProcessor(newProcessor: BaseGroupFilter?) {
        hasPendingUpdate = false
        val newType = newProcessor?.getFilterType()
        val oldType = processor?.getFilterType()
        val typeChanged = oldType != newType

        // Only the type of newProcessor is kept. A fresh filter is created from it, so values set
        // on the passed instance are dropped and results supplies them instead.
        processor = newType?.let { FilterFactory.create(it, activity) }

        // results is resolved once and reused for every later type, so switching filters keeps the
        // same adjustable values.
        if (processor != null && results == null) {
            results = resolveResults()
        }

        results?.let { processor?.applyValuesFrom(it) }

        aiMode = newType

        // Switching RAW to RAW keeps the loaded bits; null to any type, or one type to another,
        // starts over with none set.
        if (typeChanged) {
            loadedPages = AtomicReference(BitSet(pages.size))
        }

        notifyDataSetChanged()
    }

    /**
     * Shared adjustable filter values. Once this is non-null, resolveResults returns it unchanged.
     */
    var results: ArrayList<AdjustableFilterModel>? = null

    override fun getItemCount(): Int = pages.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        bindPage(holder as PageViewHolder)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val vh = holder as PageViewHolder

        if (payloads.isEmpty()) {
            bindPage(vh)
            return
        }

        // Only the first payload is read; values other than 0, 1 and 2 do nothing.
        when (payloads[0]) {
            0 -> {
                // Refreshes only the badge and loading view from the page's current task, without
                // reloading the thumbnail, and then counts the page as loaded.
                activity.launch(Dispatchers.Main) {

                    // AI pending badge
                    if (aiMode == FilterType2.SUPER_AI) {

                        val pageKey = pages[position].relativePath

                        val task = NetTaskRegistry.getTask(pageKey)

                        val processing = task?.processing == true
                        val waitCount = task?.waitCount ?: 0

                        // Unlike bindPage, this path ignores whether the page already has an
                        // auto-filter image. A page with no task shows neither the badge nor the
                        // loading view.
                        if (processing) {

                            vh.badge.visibility = View.GONE
                            setLoadingVisible(vh, true)

                        } else if (waitCount > 0 && hasPendingUpdate) {

                            vh.badge.visibility = View.VISIBLE
                            vh.badge.bringToFront()

                            setLoadingVisible(vh, false)

                        } else {
                            vh.badge.visibility = View.GONE
                            setLoadingVisible(vh, false)
                        }
                    } else {
                        vh.badge.visibility = View.GONE
                        setLoadingVisible(vh, false)
                    }

                    markPageLoaded(position)

                }
            }

            1 -> {
                bindPage(vh)
            }

            2 -> {
                vh.loadJob?.cancel()
            }
        }
    }

    private fun bindPage(
        holder: PageViewHolder
    ) {

        // Clears state left from the holder's last page before any early return.
        setLoadingVisible(holder, false)
        holder.thumbnail.visibility = View.VISIBLE

        val pos = holder.safeAdapterPosition
        // An out-of-range position ends the bind with the row reset but no image or page number
        // set.
        if (pos !in pages.indices)
            return

        val file = pages[pos]

        val task = NetTaskRegistry.getTask(file.relativePath)

        val isModified = file.hasAutoFilterImage(activity)


        // obtain cached bitmap if available
        val bitmap = thumbnails[pos]

        // A cached bitmap shows at once. Otherwise the old image is cleared so a recycled row
        // doesn't show another page while loading.
        if (bitmap != null) {

            holder.thumbnail.setImageBitmap(bitmap)

        } else {

            holder.thumbnail.setImageDrawable(null)
        }

        // AI pending badge
        if (aiMode == FilterType2.SUPER_AI) {

            // An already filtered page wins over task state. With no task, or with no pending
            // update, the loading view stays on.
            when {

                // file already filtered
                isModified -> {

                    holder.badge.visibility = View.GONE
                    setLoadingVisible(holder, false)
                }


                // waiting for processing
                task != null && !task.processing && task.waitCount > 0 && hasPendingUpdate -> {

                    setLoadingVisible(holder, false)
                    holder.badge.visibility = View.VISIBLE
                }


                else -> {

                    holder.badge.visibility = View.GONE
                    setLoadingVisible(holder, true) // background still processing
                }
            }
        }
        else {
            holder.badge.visibility = View.GONE
            setLoadingVisible(holder, false)
        }

        // Pads to two digits: position 0 shows "01", 8 shows "09" and 9 shows "10".
        holder.pageNumber.text =
            if (pos + 1 < 10) "0${pos + 1}"
            else (pos + 1).toString()

        // Cancelling first keeps an earlier load for this holder from setting its bitmap after
        // this bind, because withContext drops its result once the job is cancelled.
        holder.loadJob?.cancel()

        holder.loadJob =
            activity.launch(Dispatchers.Main) {
                // A null thumbnail ends the job, leaving the row as set above and the page
                // unmarked, so the hint stays up.
                val thumb = withContext(Dispatchers.IO) {
                    file.loadThumbnail(activity, isModified)
                } ?: return@launch

                thumbnails[pos] = thumb
                holder.thumbnail.setImageBitmap(thumb)

                markPageLoaded(pos)
            }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val view =
            inflater.inflate(R.layout.item_batch_page, parent, false)

        return PageViewHolder(view)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {

        val vh = holder as PageViewHolder

        // The holder may be bound to another page next, so its load is cancelled and its image and
        // loading view are cleared first.
        vh.loadJob?.cancel()

        setLoadingVisible(vh, false)

        vh.thumbnail.setImageDrawable(null)

        super.onViewRecycled(holder)
    }


    // ---------------------------
// DATA HELPERS
// ---------------------------

    // Uses the first page's filter values when every page shares them, else the RAW defaults
    private fun resolveResults(): ArrayList<AdjustableFilterModel> {

        // Cached results win; pages are inspected only while results is null.
        results?.let { return it }

        val first = pages.firstOrNull()

        // This local host shadows the constructor's host. Empty pages, or a null filter for the
        // first page, fall back to the RAW defaults.
        val host = first?.let { FilterData.buildFilter(it, activity) }

        val models = host?.cloneFilters()
            ?: return FilterFactory.create(FilterType2.RAW, activity).cloneFilters()

        // The first page is compared with itself as well. Any page without a filter, or with
        // values differing from the first, gives the RAW defaults.
        if (pages.any {
                val pageProcessor = FilterData.buildFilter(it, activity)
                pageProcessor == null || pageProcessor.hasChanges(models)
            }) {
            return FilterFactory.create(FilterType2.RAW, activity).cloneFilters()
        }

        return models
    }
}
