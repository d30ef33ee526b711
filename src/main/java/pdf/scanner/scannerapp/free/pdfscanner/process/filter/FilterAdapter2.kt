package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import android.graphics.Bitmap
import app.ai.document.scaleAiDocument
import app.chars.CharUtils
import app.click.ActionRunnable
import app.filter.BaseGroupFilter
import filtertype.FilterFactory
import filtertype.FilterType2
import app.log.ErrorLogger
import app.ui.motion.MultiActionRunnable
import app.util4.AnalyticsLogger
import com.lib.classify.SimpleClassifier
import imagefilter.SuperMivoRa
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.ScanImageView

private suspend fun CoroutineScope.judgeFilterScan(scanType: FilterType2?, onJudged: (FilterType2?) -> Unit) {
        val size = items.size
        for (i in 0 until size) {
            val item = items[i]
            // Scores are cached per relativePath, so each file is classified once across passes.
            var score = progressByName[item.relativePath]
            if (score == null) {
                val scale = scaleAiDocument(item, activity, 128, 128)
                score = try {
                    // With no model path the score is -1, which is below 0.2. A SUPER_IMAGE_2
                    // request then becomes SUPER_AUTO, while a SUPER_DOCS request is kept.
                    CharUtils.classifierModelPath(activity)?.let {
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
        updateFilterResult(item, filter)

        // Only the first item reports its type, so onJudged fires at most once per pass and never
        // when items is empty.
        if (position == 0) {
            onJudged(requestedScanType)
        }
        postItemUpdate(position)
    }

    private fun CoroutineScope.removeLoadedRequest(item: AiFile) {
        cloudPendingNames.remove(item.relativePath)
    }

    private fun CoroutineScope.notifyPendingFilterFailed(current: Int) {
        if (host.currentPage != current) return
        if (host.autoFilterPending) {
            // 自动 filter 进行中
            host.pager?.post(ActionRunnable(host, 1))
        } else {
            // 手动 filter 失败：应用当前页的结果
            AnalyticsLogger.logFilter("filter_ai_fail")
            val file = host.currentFile ?: return
            host.pagerAdapter?.getResultAt(current)?.let { host.applyPendingFilter(file, it) }
        }
    }

    private fun applyFilterResult(holder: FilterViewHolder, item: AiFile, filter: BaseGroupFilter, requestTime: Long, filterResult: Bitmap, automatic: Boolean, position: Int, pageIndex: Int, displayBitmap: Bitmap) {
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
        if (host.autoFilterPending && host.currentPage == position) {
            val imageView = host.paperLayout?.getChildAt(pageIndex) as? ScanImageView
            imageView?.setFilterBitmap(resultBitmap)
            host.scanTip?.let { tip ->
                if (!tip.bottomBgReady) {
                    tip.bottomBgReady = true
                    tip.progressAnimator.cancel()
                    // myLooper() must be non-null here, so this runs on a looper thread.
                    android.os.Handler(android.os.Looper.myLooper()!!)
                        .post(MultiActionRunnable(tip, 0))
                }
            }
            // Nulled after running so the gesture handler fires only once.
            if (host.currentPage == 0) {
                host.gestureHandler?.run()
                host.gestureHandler = null
            }
        }
        if (holder.revealListener == null) {
            refreshPreview(holder, position, false, displayName)
        }
        // SuperMivoRa 结果就绪，更新 thumbnail background
        if (filter is SuperMivoRa) {
            host.thumbnailAdapter?.notifyItemChanged(2, 1)
        }
    }

    private suspend fun renderIfStillCurrent(holder: FilterViewHolder, item: AiFile, filter: BaseGroupFilter, requestTime: Long, position: Int, pageIndex: Int, displayBitmap: Bitmap): Boolean {
        if (!isStillCurrent(holder, item, filter, requestTime)) return false
        val requestedFilterType = getTypeAt(position)
        val displayFilter = requestedFilterType?.let { FilterFactory.create(it, activity) }
        // Adjustments are copied only when the type still matches. Otherwise the new filter keeps
        // its defaults.
        if (requestedFilterType == filter.filterType && displayFilter != null) {
            displayFilter.applyValuesFrom(filter.adjustableFilters)
        }
        displayFilter?.process(bp = displayBitmap)
        // With no type at this position, the unfiltered bitmap is shown.
        val adjustableFilters = displayFilter?.getOutputBitmap() ?: displayBitmap
        showBitmap(holder, pageIndex, adjustableFilters)
        // Later used as the target bitmap for automatic results.
        if (pageIndex == 0) holder.originalBitmap = adjustableFilters
        holder.needsRebind = false
        return true
    }
