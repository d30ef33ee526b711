package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.TransitionDrawable
import app.click.ActionRunnable
import app.ui.motion.MultiActionRunnable
import app.filter.ui.ScanProgressUpdater
import app.util4.AnalyticsLogger
import imagefilter.SuperMivoRa
import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ai.document.resizeAiDocument
import app.ai.document.scaleAiDocument
import app.editdata.FilterData
import app.filter.BaseGroupFilter
import app.log.ErrorLogger
import app.thumbnail.ThumbnailEntry
import classifier.findModelPath
import com.lib.classify.SimpleClassifier
import document.DocumentGroup
import filtertype.FilterFactory
import filtertype.FilterType2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.PaperScanLayout
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.ScanImageView

/** The page path FilterActivity keys its maps by. */
val AiFile.path: String get() = getRelativePath()

/** A page has an AI result once the AI filter's output is cached beside it. */
fun AiFile.hasAiCache(context: Context): Boolean = hasAutoFilterImage(context)

fun AiFile.hasAiResult(context: Context): Boolean = hasAutoFilterImage(context)

/** The page's folder is still on disk. */
fun AiFile.exists(context: Context): Boolean = java.io.File(getFilePath(context)).exists()

/** The page's cloud backup, when it has one; such a page can be restored even when its folder is gone. */
val AiFile.backupPath: String? get() = backupOriginFileIdStr.ifEmpty { null }

/**
 * The filter screen's page pager (FilterAdapter2): one item per page, or one item holding both
 * sides of a double ID card (view mode 4). Each page has its own filter instance in [filterMap];
 * the rendered bitmap of a page is kept in [bitmapCache] until the page changes.
 */
class FilterAdapter2(
    val context: FilterActivity,
    val files: ArrayList<AiFile>,
    val watermarks: HashMap<String, ThumbnailEntry>,
    val activity: FilterActivity,
    val viewMode: Int,
    var idCardTemplate: DocumentGroup?,
    val attachedView: ViewPager2?,
    initialFilter: FilterType2?,
    autoFilter: FilterType2?,
) : RecyclerView.Adapter<FilterAdapter2.FilterViewHolder>() {

    val filterMap = HashMap<String, BaseGroupFilter>()
    val processedPaths = HashSet<String>()
    val reprocessPaths = HashSet<String>()
    val adjustments = HashMap<String, ArrayList<BaseGroupFilter.AdjustableFilterModel>>()
    val filterStrengths = HashMap<String, Float>()
    val bitmapCache = BitmapCache()
    var adjusted = false
    var aiJob: Job? = null
    /** Classifier score of each page, by relativePath (judgeFilterScan and AutoJudgeCoroutine). */
    val progressByName = HashMap<String, Float>()
    /** The type each page last rendered with, the fallback of ResetLastFilterTypeCoroutine. */
    val filterTypes = HashMap<String, FilterType2>()
    var hasFilterHost = false
    val cloudPendingNames = HashSet<String>()
    /** Pages a manual result leaves alone; only their automatic result updates them (applyFilterResult). */
    val selectedNames = HashSet<String>()
    /** When an AI result came in for a page, by relativePath; its result is shown once the page is drawn again. */
    val pendingRevealTimes = HashMap<String, Long>()
    /** Per-page load start, by relativePath; ImageLoadCallback and AiProcessingCoroutine drop it when the page has no holder. */
    val loadStartTimes = HashMap<String, Long>()
    /** Pages whose automatic result has scanned in (onPartialResult); dropped with the page's holder, so it scans again. */
    val autoPlayedNames = HashSet<String>()
    private val holders = HashSet<FilterViewHolder>()
    private val aiLoading = HashSet<Int>()
    private var bottomInset = 0

    init {
        val start = autoFilter ?: initialFilter
        if (start != null) {
            for (file in files) {
                filterMap[file.path] = FilterFactory.create(start, context)
            }
        }
    }

    class BitmapCache {
        val lruCache: LruCache<String, Bitmap>? = LruCache(12)
        fun remove(path: String) { lruCache?.remove(path) }
        fun get(path: String): Bitmap? = lruCache?.get(path)
        fun put(path: String, bitmap: Bitmap) { lruCache?.put(path, bitmap) }
    }

    /** A filter run's images for the page it was chosen on (FilterActivity.onFilterSelected). */
    data class FilterPayload(
        val images: List<Bitmap?>,
        val changed: Boolean,
        val sourceImages: List<Bitmap?>,
        val refreshAll: Boolean,
        val filters: List<BaseGroupFilter?>,
    )

    class FilterViewHolder(val paperLayout: PaperScanLayout) : RecyclerView.ViewHolder(paperLayout) {
        var boundPath: String? = null
        var loadJob: Job? = null
        var sourceBitmap: Bitmap? = null
        var aiResult: Bitmap? = null
        var isAiApplied = false
        var originalBitmap: Bitmap? = null
        var needsRebind = false
        var requestTime = 0L
        /** The bitmap each page of the holder shows, by page index (the crossfade starts from it). */
        val layerBitmaps = HashMap<Int, Bitmap>()
        /** The AI progress panel's end listener while its reveal runs (the panel stays out of the build, see README). */
        var revealListener: Animator.AnimatorListener? = null
        /** The scan of an automatic result over the page (onPartialResult). */
        var revealAnimator: ValueAnimator? = null
        val scanImage: ScanImageView get() = paperLayout.getChildAt(0) as ScanImageView
    }

    override fun getItemCount(): Int = if (viewMode == 4) (if (files.isEmpty()) 0 else 1) else files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val layout = PaperScanLayout(parent.context, null)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return FilterViewHolder(layout)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holders.add(holder)
        val pageFiles = filesForPage(position)
        val group = when (viewMode) {
            3, 4 -> DocumentGroup.ID_CARD
            2 -> DocumentGroup.PASSPORT
            else -> null
        }
        holder.paperLayout.preparePages(group, pageFiles.size)
        holder.paperLayout.setPaper(idCardTemplate)
        holder.paperLayout.setPadding(0, 0, 0, bottomInset)
        holder.boundPath = pageFiles.firstOrNull()?.path
        holder.paperLayout.setWatermarkData(holder.boundPath?.let { watermarks[it] })
        holder.aiResult = null
        holder.isAiApplied = false
        render(holder, position)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int, payloads: MutableList<Any>) {
        val payload = payloads.firstOrNull()
        if (payload is FilterPayload) {
            holders.add(holder)
            showImages(holder, payload.images)
            return
        }
        if (payload == 111 || payload == 112) {
            holders.add(holder)
            render(holder, position)
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onViewRecycled(holder: FilterViewHolder) {
        holder.loadJob?.cancel()
        holder.revealAnimator?.cancel()
        holders.remove(holder)
    }

    private fun render(holder: FilterViewHolder, position: Int) {
        holder.loadJob?.cancel()
        holder.requestTime = SystemClock.elapsedRealtime()
        val requestTime = holder.requestTime
        val pageFiles = filesForPage(position)
        holder.loadJob = activity.launch(Dispatchers.Main) {
            pageFiles.forEachIndexed { index, file ->
                val source = loadThumb(file) ?: return@forEachIndexed
                holder.sourceBitmap = source
                val filter = filterOf(file)
                val cached = bitmapCache.get(file.path)
                if (cached != null && processedPaths.contains(file.path)) {
                    showBitmap(holder, index, cached)
                } else if (filter == null) {
                    showBitmap(holder, index, source)
                } else {
                    withContext(Dispatchers.Default) { bitmapLoadCoroutine(position, index, requestTime, file, filter, holder, source, false) }
                }
            }
        }
    }

    fun showImages(holder: FilterViewHolder, images: List<Bitmap?>) {
        images.forEachIndexed { index, bitmap -> if (bitmap != null) showBitmap(holder, index, bitmap) }
    }

    fun showBitmap(holder: FilterViewHolder, index: Int, bitmap: Bitmap) {
        val view = holder.paperLayout.getChildAt(index)
        if (view is ScanImageView) {
            view.setFilterBitmap(bitmap)
            // A ScanImageView draws only its scanned rows: a page no scan has reached shows its whole result.
            if (view.progressDestRect == null) {
                view.setOriginBitmap(bitmap)
                view.setProgress(100f)
            }
            holder.layerBitmaps[index] = bitmap
        }
    }

    /** The page's result: kept in [bitmapCache] as the page's drawn bitmap and handed back. */
    fun resolveBitmap(name: String, bitmap: Bitmap): Bitmap {
        bitmapCache.put(name, bitmap)
        processedPaths.add(name)
        return bitmap
    }

    /** An automatic result scans in over the page's bitmap [from], once a page; otherwise it is shown at once. */
    fun onPartialResult(holder: FilterViewHolder, position: Int, pageIndex: Int, name: String, from: Bitmap, result: Bitmap) {
        if (pageIndex != 0 || !autoPlayedNames.add(name)) {
            showBitmap(holder, pageIndex, result)
            return
        }
        holder.revealAnimator?.cancel()
        showBitmap(holder, 0, result)
        holder.scanImage.setOriginBitmap(from)
        val animator = ValueAnimator.ofFloat(0f, 100f).setDuration(1000L)
        animator.addUpdateListener(ScanProgressUpdater(holder))
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (holder.revealAnimator === animation) holder.revealAnimator = null
            }
        })
        holder.revealAnimator = animator
        animator.start()
    }

    /** Crossfades the page at [pageIndex] through [transition] to [result]. */
    fun showTransitionFrame(holder: FilterViewHolder, pageIndex: Int, transition: TransitionDrawable, result: Bitmap) {
        holder.paperLayout.getChildAt(pageIndex)?.background = transition
        showBitmap(holder, pageIndex, result)
    }

    /** An AI result that came in for the page is now shown: its reveal time goes and the page is laid out again. */
    fun reprojectPreviewImageView(holder: FilterViewHolder, position: Int) {
        for (file in filesForPage(position)) pendingRevealTimes.remove(file.relativePath)
        holder.paperLayout.requestLayout()
    }

    /** Starts ([processing]) or ends the page's wait for the AI result of [name]. */
    fun refreshPreview(holder: FilterViewHolder, position: Int, processing: Boolean, name: String) {
        if (processing) aiLoading.add(position) else aiLoading.remove(position)
        holder.paperLayout.isProcessing = processing
    }

    /** The current page gets a new [newFilterType] filter (every page while "apply to all" is on); [force] rebuilds it even when the type is the same. */
    fun switchFilter(newFilterType: FilterType2, currentItem: Int, force: Boolean = false) {
        if (!force && !activity.batchFilterMode && filterTypeAt(currentItem) == newFilterType) return
        applyFilterType(newFilterType, currentItem, activity.batchFilterMode)
    }

    fun getFileAt(position: Int): AiFile? = fileAt(position)

    fun fileAt(position: Int): AiFile? = files.getOrNull(if (viewMode == 4) 0 else position)

    fun filesForPage(position: Int): List<AiFile> =
        if (viewMode == 4) ArrayList(files) else listOfNotNull(files.getOrNull(position))

    fun filterOf(file: AiFile): BaseGroupFilter? = filterMap[file.path]

    fun getFilterOf(file: AiFile): BaseGroupFilter? = filterOf(file)

    fun filterAt(position: Int): BaseGroupFilter? = fileAt(position)?.let { filterOf(it) }

    fun getFilterAt(position: Int): BaseGroupFilter? = filterAt(position)

    fun filterTypeAt(position: Int): FilterType2? = filterAt(position)?.filterType

    fun getFilterIntensity(file: AiFile): Float? = filterStrengths[file.path]

    fun setFilter(file: AiFile, filter: BaseGroupFilter) {
        filterMap[file.path] = filter
        processedPaths.remove(file.path)
        file.filterData = FilterData.from(filter)
    }

    /** Gives [position] (or every page when [all]) a new filter of [type] and redraws them. */
    fun applyFilterType(type: FilterType2, position: Int, all: Boolean) {
        val targets = if (all) files else filesForPage(position)
        for (file in targets) {
            setFilter(file, FilterFactory.create(type, context))
            bitmapCache.remove(file.path)
        }
        if (all) notifyDataSetChanged() else notifyItemChanged(position, 111)
    }

    /** The holder still shows [item] with [filter] for the render started at [requestTime]. */
    fun isStillCurrent(holder: FilterViewHolder, item: AiFile, filter: BaseGroupFilter, requestTime: Long): Boolean =
        findHolder(item, null) === holder && filterOf(item) === filter && holder.requestTime == requestTime

    internal fun CoroutineScope.removeLoadedRequest(item: AiFile) {
        cloudPendingNames.remove(item.relativePath)
    }

    internal suspend fun renderIfStillCurrent(holder: FilterViewHolder, item: AiFile, filter: BaseGroupFilter, requestTime: Long, position: Int, pageIndex: Int, displayBitmap: Bitmap): Boolean {
        if (!isStillCurrent(holder, item, filter, requestTime)) return false
        val requestedFilterType = filterTypeAt(position)
        val displayFilter = requestedFilterType?.let { FilterFactory.create(it, activity) }
        // Adjustments are copied only when the type still matches. Otherwise the new filter keeps
        // its defaults.
        if (requestedFilterType == filter.filterType && displayFilter != null) {
            displayFilter.applyValuesFrom(filter.adjustableFilters)
        }
        displayFilter?.setBitmap(displayBitmap)
        // With no type at this position, the unfiltered bitmap is shown.
        val adjustableFilters = displayFilter?.getOutputBitmap() ?: displayBitmap
        showBitmap(holder, pageIndex, adjustableFilters)
        // Later used as the target bitmap for automatic results.
        if (pageIndex == 0) holder.originalBitmap = adjustableFilters
        holder.needsRebind = false
        return true
    }

    internal fun CoroutineScope.notifyPendingFilterFailed(current: Int) {
        if (activity.currentPage != current) return
        if (activity.autoFilterPending) {
            // 自动 filter 进行中
            activity.pager?.post(ActionRunnable(activity, 1))
        } else {
            // 手动 filter 失败：应用当前页的结果
            AnalyticsLogger.logFilter("filter_ai_fail")
            val file = activity.getCurrentFile() ?: return
            getFilterAt(current)?.let { activity.onAiFailure(file, it) }
        }
    }

    internal fun applyFilterResult(holder: FilterViewHolder, item: AiFile, filter: BaseGroupFilter, requestTime: Long, filterResult: Bitmap, automatic: Boolean, position: Int, pageIndex: Int, displayBitmap: Bitmap) {
        // Drops results whose holder, item, filter or request time no longer match the latest
        // request.
        if (!isStillCurrent(holder, item, filter, requestTime)) {
            return
        }
        val displayName = item.relativePath
        val resultBitmap = resolveBitmap(displayName, filterResult)
        val exists = selectedNames.contains(displayName)
        // 已选中的页面只在自动请求时更新
        if (automatic) {
            selectedNames.remove(displayName)
            val targetBitmap = holder.originalBitmap ?: displayBitmap
            onPartialResult(holder, position, pageIndex, displayName, targetBitmap, resultBitmap)
        } else if (!exists && filter is SuperMivoRa && pendingRevealTimes.containsKey(displayName)) {
            showBitmap(holder, pageIndex, resultBitmap)
            reprojectPreviewImageView(holder, position)
        } else if (!exists) {
            val requestedFilterType = filter.filterType
            // The crossfade needs the previous layer bitmap. Without it the result is shown
            // directly.
            val needAnimation = requestedFilterType == FilterType2.SUPER_AUTO &&
                              holder.needsRebind &&
                              holder.layerBitmaps[pageIndex] != null
            if (needAnimation) {
                // TransitionDrawable 交叉淡入
                val fromDrawable = android.graphics.drawable.BitmapDrawable(
                    activity.resources, holder.layerBitmaps[pageIndex]!!
                )
                val toDrawable = android.graphics.drawable.BitmapDrawable(
                    activity.resources, resultBitmap
                )
                val transition = android.graphics.drawable.TransitionDrawable(
                    arrayOf(fromDrawable, toDrawable)
                )
                showTransitionFrame(holder, pageIndex, transition, resultBitmap)
                transition.startTransition(200)
            } else {
                showBitmap(holder, pageIndex, resultBitmap)
            }
        }
        // Cleared on every branch, including a selected page that was left untouched.
        holder.needsRebind = false
        if (activity.autoFilterPending && activity.currentPage == position) {
            val imageView = activity.paperLayout?.getChildAt(pageIndex) as? ScanImageView
            imageView?.setFilterBitmap(resultBitmap)
            activity.scanTip?.let { tip ->
                if (!tip.bottomBgReady) {
                    tip.bottomBgReady = true
                    tip.progressAnimator.cancel()
                    // myLooper() must be non-null here, so this runs on a looper thread.
                    android.os.Handler(android.os.Looper.myLooper()!!)
                        .post(MultiActionRunnable(tip, 0))
                }
            }
            // Nulled after running so the gesture handler fires only once.
            if (activity.currentPage == 0) {
                activity.gestureHandler?.run()
                activity.gestureHandler = null
            }
        }
        if (holder.revealListener == null) {
            refreshPreview(holder, position, false, displayName)
        }
        // SuperMivoRa 结果就绪，更新 thumbnail background
        if (filter is SuperMivoRa) {
            activity.thumbnailAdapter?.notifyItemChanged(2, 1)
        }
    }

    fun findHolder(file: AiFile, fallback: FilterViewHolder?): FilterViewHolder? =
        holders.firstOrNull { it.boundPath == file.path || (viewMode == 4 && it.boundPath == files.firstOrNull()?.path) } ?: fallback

    fun setAiLoading(position: Int, loading: Boolean) {
        if (loading) aiLoading.add(position) else aiLoading.remove(position)
        val file = fileAt(position) ?: return
        findHolder(file, null)?.paperLayout?.isProcessing = loading
    }

    fun clearAiResults(pageFiles: List<AiFile>) {
        for (file in pageFiles) {
            findHolder(file, null)?.let {
                it.aiResult = null
                it.isAiApplied = false
            }
        }
    }

    fun refreshHolder(holder: FilterViewHolder, position: Int, keepAi: Boolean, path: String) {
        if (!keepAi) {
            holder.aiResult = null
            holder.isAiApplied = false
        }
        processedPaths.remove(path)
        render(holder, position)
    }

    /** Redraws the page at [position] when its AI request starts waiting (see refreshHolder). */
    fun reloadItem(position: Int, keepAi: Boolean) {
        val file = fileAt(position) ?: return
        findHolder(file, null)?.let { refreshHolder(it, position, keepAi, file.path) }
    }

    fun refreshPage(index: Int) {
        fileAt(index)?.let { processedPaths.remove(it.path); bitmapCache.remove(it.path) }
        notifyItemChanged(index, 111)
    }

    fun resetFile(file: AiFile) {
        processedPaths.remove(file.path)
        bitmapCache.remove(file.path)
    }

    fun reloadPage(index: Int, file: AiFile) {
        resetFile(file)
        notifyItemChanged(if (viewMode == 4) 0 else index, 111)
    }

    fun setBottomInset(inset: Int) {
        bottomInset = inset
        for (holder in holders) holder.paperLayout.setPadding(0, 0, 0, inset)
    }

    /**
     * Sets [type] (or the file's stored filter, else the default) on every page that has no filter
     * yet, then hands the chosen type to [onDone].
     */
    fun preload(type: FilterType2?, onDone: (FilterType2?) -> Any?) {
        for (file in files) {
            if (filterMap[file.path] == null) {
                val chosen = type ?: file.filterData?.groupFilterType ?: FilterType2.SUPER_AUTO
                filterMap[file.path] = FilterFactory.create(chosen, context)
            }
        }
        activity.launch(Dispatchers.IO) { judgeFilterScan(type) { onDone(it) } }
    }

    private suspend fun CoroutineScope.judgeFilterScan(scanType: FilterType2?, onJudged: (FilterType2?) -> Unit) {
        val size = files.size
        for (i in 0 until size) {
            val item = files[i]
            // Scores are cached per relativePath, so each file is classified once across passes.
            var score = progressByName[item.relativePath]
            if (score == null) {
                val scale = scaleAiDocument(item, activity, 128, 128)
                score = try {
                    // With no model path the score is -1, which is below 0.2. A SUPER_IMAGE_2
                    // request then becomes SUPER_AUTO, while a SUPER_DOCS request is kept.
                    findModelPath(activity)?.let {
                        SimpleClassifier.classifyBitmap(scale, it)
                    } ?: -1f
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logError("tfmde", e)
                    // A classifier exception scores 1, which is above 0.2, so a SUPER_DOCS request
                    // becomes SUPER_AUTO.
                    1f
                }
                progressByName[item.relativePath] = score
            }
            // This check comes after the slow classification, so a cancelled scope stops before
            // any UI work. The score is already cached by then.
            if (!isActive) {
                return
            }
            if (scanType != null) {
                var scanType2: FilterType2 = scanType
                // 分类得分与请求的类型不符时改用自动 filter
                if ((scanType == FilterType2.SUPER_DOCS && score > 0.2) || (scanType == FilterType2.SUPER_IMAGE_2 && score < 0.2)) {
                    // With a SUPER_DOCS request, a score of 0.5 switches to SUPER_AUTO. With a
                    // SUPER_IMAGE_2 request, a score of 0.1 switches to SUPER_AUTO. A score of
                    // exactly 0.2 keeps the requested type.
                    scanType2 = FilterType2.SUPER_AUTO
                }
                withContext(Dispatchers.Main) {
                    applyJudgeFilter(item, scanType2, i, onJudged)
                }
            }
        }
    }
    private fun applyJudgeFilter(item: AiFile, requestedScanType: FilterType2, position: Int, onJudged: (FilterType2?) -> Unit) {
        hasFilterHost = true
        val filter = FilterFactory.create(requestedScanType, activity)
        setFilter(item, filter)

        // Only the first item reports its type, so onJudged fires at most once per pass and never
        // when items is empty.
        if (position == 0) {
            onJudged(requestedScanType)
        }
        refreshPage(position)
    }

    fun collectPreviews(pageFiles: List<AiFile>): ArrayList<Bitmap?> =
        ArrayList(pageFiles.map { bitmapCache.get(it.path) })

    suspend fun loadThumb(file: AiFile): Bitmap? = try {
        val width = context.resources.displayMetrics.widthPixels
        file.resizeAiDocument(context, width, width)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }

    companion object {
        fun hasAiResult(holder: FilterViewHolder): Boolean = holder.aiResult != null || holder.isAiApplied
    }
}
