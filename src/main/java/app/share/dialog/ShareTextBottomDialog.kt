/*
 * Bottom sheet for sharing text, with copy, convert-to-text-file and mark-text buttons and a
 * horizontal row of share apps; its events are logged as OCR export. setupBeforeContent builds the
 * filtered app list on the IO dispatcher and publishes it on the main thread. setupAfterContent
 * fills the adapter from that cached list, or from getShareTargets if nothing is cached yet.
 * onAppSelected passes the choice to ClickShareTextFileCoroutine, and onMoreClick opens
 * ShareDialog with the same cached list.
 */
package app.share.dialog

import android.content.ComponentName
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.AppSettings
import share.ShareAppInfoCollector
import app.share.ShareTargets
import app.share2.ShareAppInfo
import app.share.ui.ShareAppAdapter as ShareAppListAdapter
import app.share.ui.ShareDialog
import app.ui2.BaseBottomSheetDialog
import app.util4.AnalyticsLogger
import app.util4.setThrottledClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.guide.PDFLoadSplashActivity
import share.BaseShareActivity
import share.ClickShareTextFileCoroutine
import share.SharePdfHelper

/**
 * It follows the same flow as SharePdfBottomDialog but has text actions and OCR export analytics,
 * and no watermark handling.
 */
class ShareTextBottomDialog(
    val activity: BaseShareActivity,
    val shareTextHelper: SharePdfHelper
) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialogNoKeyboard),
    app.share.dialog.ShareAppAdapter.OnShareAppListener,
    ShareAppListAdapter.OnShareAppSelectedListener {
    private var recyclerView: RecyclerView? = null
    private var job: Job? = null
    /**
     * Set by whichever runs first on the main thread: the background build, or getShareTargets in
     * setupAfterContent or onMoreClick. The background build never replaces an existing list.
     */
    private var shareTextList: List<ShareAppInfo>? = null

    override fun onAppSelected(shareAppInfo: ShareAppInfo) {
        val helper = shareTextHelper
        // The export coroutine is not stored in job, so dismissing and detaching the sheet does
        // not cancel it.
        helper.activity.launch(Dispatchers.Main, block = ClickShareTextFileCoroutine(helper, shareAppInfo, null))
        dismiss()

        AnalyticsLogger.logOcrExport("ocr_export_app_total")
        val shareTextArr = ShareTargets.packageNames

        // The per-app event uses the label at the same index in ShareTargets.appLabels, so " Foo "
        // gives ocr_export_app_foo. A failed lookup only skips that event.
        if (shareTextArr.contains(shareAppInfo.appPackage)) {
            val index = shareTextArr.indexOf(shareAppInfo.appPackage)
            try {
                AnalyticsLogger.logOcrExport("ocr_export_app_${ShareTargets.appLabels[index].trim().lowercase()}")
            } catch (_: Exception){ }
        }
    }

    override fun onMoreClick() {
        job = shareTextHelper.activity.launch(Dispatchers.Main) {
            // Reuses the cached list when present, so the sub-dialog shows the same entries as the
            // inline row.
            if (shareTextList == null) {
                shareTextList = shareTextHelper.getShareTargets()
            }
            val shareList = shareTextList!!
            // This sheet is passed as the listener for selections made in the sub-dialog.
            val shareSubDialog = ShareDialog.Companion.Factory.create(activity, 1, shareList, this@ShareTextBottomDialog)
            shareSubDialog.show()
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.share_text_bottom
    }

    override fun setupBeforeContent() {
        // Builds the filtered list in the background so the adapter and the "more" dialog can
        // reuse it. The result is stored on the main thread only when no list has been set yet.
        shareTextHelper.activity.launch(Dispatchers.IO) {
            val helperActivity = shareTextHelper.activity
            val shareAppInfoList = ArrayList<ShareAppInfo>().apply {
                addAll(AppSettings.getInstance(helperActivity).getPsSaiml())
                addAll(ShareTargets.targets)
            }
            // Components of this app that must not appear as share targets
            val names = arrayListOf(
                ComponentName(helperActivity, PDFLoadSplashActivity::class.java)
            )
            val collected = ShareAppInfoCollector(helperActivity, shareAppInfoList, names).collect()
            withContext(Dispatchers.Main) {
                if (shareTextList == null) shareTextList = collected
            }
        }
        AnalyticsLogger.logOcrExport("ocr_export_show")
    }

    override fun setupAfterContent() {
        recyclerView = findViewById(R.id.rv_share_app)

        findViewById<View>(R.id.btn_close_copy)?.setThrottledClickListener(
            600L) { shareTextHelper.copyText() }
        findViewById<View>(R.id.btn_textview_convert)?.setThrottledClickListener(
            600L) { shareTextHelper.convertToTextFile() }
        findViewById<View>(R.id.btn_mark_text)?.setThrottledClickListener(
            600L) { shareTextHelper.markText() }

        // If the background build has not published yet, getShareTargets fills the cache here, and
        // the later background result is dropped by its null check.
        job = shareTextHelper.activity.launch(Dispatchers.Main) {
            if (shareTextList == null) {
                shareTextList = shareTextHelper.getShareTargets()
            }
            // The adapter adds its own trailing "more" row, which calls onMoreClick.
            val shareAppAdapter2 = ShareAppAdapter(context, shareTextList!!, this@ShareTextBottomDialog)
            recyclerView?.adapter = shareAppAdapter2
            recyclerView?.layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels only the last coroutine stored in job. The IO build and the export started by
        // onAppSelected are not tracked here.
        job?.cancel(null)
    }
}
