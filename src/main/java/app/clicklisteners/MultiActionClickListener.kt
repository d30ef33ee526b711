/*
 * Another kind-switched click listener: kind 0 deletes the current page from a PageDeleteSheet,
 * kind 1 handles the filter screen's back button, kind 2 closes the storage permission screen, and
 * every other kind falls through to a native ad click handler after the when. In the delete path
 * CacheFileHelper's current document is the source of truth: after the delete, the activity's page
 * list is rebuilt from it, then the index, page counter, undo history and navigation buttons are
 * reset to match. Only kinds 0 to 2 return early.
 */
package app.clicklisteners

import ai.file.model.AiFile
import android.view.View
import app.cachefile.CacheFileHelper
import app.click.CameraLauncher
import app.data.AppSettings
import document.AiDocumentType
import ads.ui.G6_2
import ads.ui.T5_2
import ads.ui.k7_2
import analytics.EventLogger
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.permission.activity.StoragePermissionToSettingActivity

class MultiActionClickListener(
    private val target: Any,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val dialog = target as PageDeleteSheet
                val holder = dialog.cropHost
                // Without a crop host nothing is deleted, but the sheet is still dismissed below.
                if (holder != null) {
                    val activity = holder.activity
                    // Deleting the only page clears the cache, optionally reopens the camera when
                    // "eb_ifr" is set, and finishes with result 210. finish() does not stop this
                    // method, so it dismisses the dialog and returns right after.
                    if (activity.pages.size <= 1) {
                        CacheFileHelper.getInstance(activity).clearCache(activity)
                        if (activity.intent.getBooleanExtra("eb_ifr", false)) {
                            val imageFileId = activity.intent.getLongExtra("el_pfi", 0L)
                            val docType = activity.documentType
                            CameraLauncher.startPdfCamera(
                                activity,
                                imageFileId,
                                docType!!,
                                112
                            )
                        }
                        activity.setResult(210)
                        activity.finish()
                        dialog.dismissAllowingStateLoss()
                        return
                    }
                    // The page is deleted through the cache helper, and pages is then reloaded
                    // from the helper's current document rather than edited locally; if the
                    // document or its list is null, pages stays empty.
                    val currentPage = activity.getCurrentPage()
                    if (currentPage != null) {
                        CacheFileHelper.getInstance(activity).deleteAiFile(currentPage)
                    }
                    activity.pages.clear()
                    val currentDocument = CacheFileHelper.getInstance(activity).currentDocument
                    if (currentDocument != null) {
                        val aiFileList = currentDocument.aiFileList
                        if (aiFileList != null) {
                            activity.pages.addAll(aiFileList)
                        }
                    }
                    // The adapter is told the old index was removed before the index is clamped.
                    // Example: with pages a, b, c at index 2, if the reload returns two pages,
                    // index drops to 1 and the counter reads 2/2.
                    activity.pageAdapter?.notifyItemRemoved(activity.currentIndex)
                    if (activity.currentIndex >= activity.pages.size) {
                        activity.currentIndex--
                    }
                    activity.pageAdapter?.refreshItem(activity.currentIndex)
                    activity.pageCounterView?.text = "" + (activity.currentIndex + 1) + "/" + activity.pages.size
                    // Undo history is dropped after a deletion: historyIndex goes to -1 with empty
                    // stacks, and the nav buttons and page arrows are refreshed against that
                    // state.
                    activity.historyIndex = -1
                    activity.undoStack = ArrayList()
                    activity.undoFlags = ArrayList<Boolean?>()
                    activity.updateNavButtons()
                    activity.updatePageArrows()
                }
                dialog.dismissAllowingStateLoss()
                return
            }

            1 -> {
                val activity = target as FilterActivity
                // With eb_ifr set, going back first starts CropActivity for the el_pfi file id, -1
                // when absent, as TYPE_CREATE_NEW before this screen finishes.
                if (activity.intent.getBooleanExtra("eb_ifr", false)) {
                    CropActivity.Launcher.startWithType(
                        activity,
                        105,
                        activity.intent.getLongExtra("el_pfi", -1L),
                        null,
                        AiDocumentType.TYPE_CREATE_NEW,
                        200
                    )
                }
                AnalyticsLogger.logFilter("filter_back_click")
                activity.reportAutoBatchBack()
                // setIla(false) runs on every back click, whether or not eb_ifr was set.
                AppSettings.getInstance(activity).setIla(false)
                activity.finish()
                return
            }

            2 -> {
                val activity = target as StoragePermissionToSettingActivity
                EventLogger.logEvent("permissions", "storage_set_close_home")
                activity.finish()
                return
            }

            else -> {}
        }

        // Reached only by kinds other than 0, 1 and 2, so target must be a vb.a_2 here.
        val holder = target as vb.a_2
        val listener = holder.c
        if (listener != null) {
            val recyclerView = listener.`this$0`
            // The click is ignored while G0 is true or the list isn't clickable.
            if (!recyclerView.G0 && recyclerView.isClickable) {
                val layoutManager = recyclerView.D0
                // findContainingItemView maps the clicked view, which may be a nested child, to
                // its item view; the position taken from it must be non-negative to go on.
                val containingItemView = layoutManager.findContainingItemView(v)
                val callbacks = recyclerView.H0
                if (containingItemView != null && callbacks != null) {
                    val childLayoutPosition = layoutManager.getPosition(containingItemView)
                    if (childLayoutPosition >= 0) {
                        val engine = (callbacks as k7_2.a_2).a
                        E9.d_2.f(null, "NativeAdEngine: Click on native card received")
                        val section = engine.d
                        val banners = section.l()
                        // Only positions inside the banner list reach the engine call; for example
                        // position 3 with three banners is skipped, while the click report below
                        // still runs.
                        if (childLayoutPosition >= 0 && childLayoutPosition < banners.size) {
                            engine.b(
                                banners[childLayoutPosition] as T5_2,
                                null,
                                1,
                                containingItemView,
                                containingItemView.context
                            )
                        }
                        if (!section.Q.a && containingItemView.context != null) {
                            G6_2.d(section.a, "click", 2, null)
                        }
                    }
                }
            }
        }
    }
}
