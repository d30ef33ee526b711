package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import android.graphics.Bitmap
import app.click.ActionRunnable
import app.filter.BaseGroupFilter
import filtertype.FilterType2
import app.ui.motion.MultiActionRunnable
import app.util4.AnalyticsLogger
import imagefilter.SuperMivoRa
import kotlinx.coroutines.CoroutineScope
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.paper.ScanImageView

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
