/*
 * Bottom sheet for sharing a PDF, with view, save, mark-text and JPG buttons, a watermark banner
 * and a horizontal row of share apps. setupBeforeContent starts loading the helper's share targets
 * on the IO dispatcher. setupAfterContent wires the buttons and builds the adapter list from
 * AppSettings entries plus ShareTargets.targets, filtered by ShareAppInfoCollector. onMoreClick
 * reuses the cached shareAppList to open ShareDialog and then closes this sheet. job holds the
 * latest main-thread coroutine, which is cancelled when the sheet leaves the window.
 */
package app.share.dialog

import android.app.Activity
import android.content.ComponentName
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.click.ActionClickHandler
import app.click.ViewClickHandler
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
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.guide.PDFLoadSplashActivity
import share.SelectPDFFileSizeDialogContinuation
import share.SharePdfDismissListener
import share.SharePdfHelper

/**
 * The class implements both listener interfaces so it can serve both the inline adapter and the
 * ShareDialog opened by onMoreClick. showWatermark selects the banner state in setupAfterContent.
 */
class SharePdfBottomDialog(
    val activity: Activity,
    val sharePDFHelper: SharePdfHelper,
    val showWatermark: Boolean
    ) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialogNoKeyboard),
    app.share.dialog.ShareAppAdapter.OnShareAppListener,
    ShareAppListAdapter.OnShareAppSelectedListener {
    private var recyclerView: RecyclerView? = null
    private var shareAppList: List<ShareAppInfo>? = null
    /**
     * Only the most recently launched coroutine is kept. Assigning a new one does not cancel the
     * previous one.
     */
    private var job: Job? = null

    override fun onAppSelected(shareAppInfo: ShareAppInfo) {
        val helper = sharePDFHelper
        // The app is stored on the helper first, so the continuation, which receives only the
        // helper and a flag, can reach the chosen app.
        helper.pendingSubscription = shareAppInfo
        // This is launched from helper.activity and not stored in job, so onDetachedFromWindow
        // does not cancel it after dismiss().
        helper.activity.launch(Dispatchers.Main) { SelectPDFFileSizeDialogContinuation(helper, true).invokeSuspend() }
        dismiss()
        AnalyticsLogger.logShare("share_app_total")
        val shareTextArr = ShareTargets.packageNames
        // Only known targets get a per-app event. The label at the matching index in
        // ShareTargets.appLabels becomes the suffix, so a label of " Foo " gives share_app_foo.
        if (shareTextArr.contains(shareAppInfo.appPackage)) {
            val index = shareTextArr.indexOf(shareAppInfo.appPackage)
            // Any failure in the label lookup only skips the per-app event; the share has already
            // been launched.
            try {
                AnalyticsLogger.logShare("share_app_${ShareTargets.appLabels[index].trim().lowercase()}")
            } catch (_: Exception){ }
        }
    }

    override fun onMoreClick() {
        job = sharePDFHelper.activity.launch(Dispatchers.Main) {
            // Uses the list cached by setupBeforeContent if it has arrived, otherwise fetches it
            // here and caches it.
            if (shareAppList == null) {
                shareAppList = sharePDFHelper.getShareTargets()
            }
            val shareList = shareAppList!!
            val shareSubDialog = ShareDialog.Companion.Factory.create(activity, 2, shareList, this@SharePdfBottomDialog)
            shareSubDialog.show()
            // The sheet is dismissed after the sub-dialog is shown, so the sub-dialog opens before
            // this sheet closes.
            dismiss()
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.share_pdf_bottom
    }
    override fun setupBeforeContent() {
        sharePDFHelper.activity.launch(Dispatchers.IO) {
            shareAppList = sharePDFHelper.getShareTargets()
        }
        AnalyticsLogger.logShare("share_show")
    }

    override fun setupAfterContent() {

        recyclerView = findViewById(R.id.rv_share_app)

        // Every way of closing the sheet goes through SharePdfDismissListener with this helper.
        setOnDismissListener(SharePdfDismissListener(sharePDFHelper))

        // Each button uses a 600 ms throttle so that repeated taps run its action once.
        findViewById<View>(R.id.btn_close)?.setThrottledClickListener(
           600L) { dismiss() }

        findViewById<View>(R.id.btn_btn_view_pdf)?.setThrottledClickListener(
            600L) { sharePDFHelper.viewPdf() }

        findViewById<View>(R.id.btn_save_pdf_doc)?.setThrottledClickListener(
            600L) { sharePDFHelper.savePdf() }

        findViewById<View>(R.id.btn_more)?.setThrottledClickListener(
            600L) { onMoreClick() }

        findViewById<View>(R.id.btn_mark_text)?.setThrottledClickListener(
            600L) { sharePDFHelper.markText() }

        findViewById<View>(R.id.btn_share_jpg)?.setThrottledClickListener(600L, ActionClickHandler(this, 5))

        val watermarkView = findViewById<View>(R.id.cd_hide_remove_watermark)
        val tvBtnShare = findViewById<AppCompatTextView>(R.id.tv_btn_share)
        tvBtnShare?.setThrottledClickListener(600L, ViewClickHandler(this, 7))
        val helper = sharePDFHelper

        // With the banner shown, suggestion and save option are switched on only when the helper
        // has no converted files. The button text then fills the remove-watermark string with the
        // please-wait string.
        if (showWatermark) {
            if (helper.convertedFiles.isNullOrEmpty()) {
                helper.showSuggestion = true
                helper.showSaveOption = true
            }
            tvBtnShare?.text = activity.getString(R.string.share_to_remove_watermark, activity.getString(R.string.please_wait))
        } else {
            // Without a watermark, the banner is hidden and the button takes the muted
            // not-qualified state that HideBannerAction also applies.
            watermarkView?.visibility = View.GONE
            tvBtnShare?.text = activity.getString(R.string.pdf_not_qualified_remove_watermark)
            tvBtnShare?.setTextColor(Color.parseColor("#90A0BF"))
        }
        // Tapping the banner moves the sheet into the no-watermark state through HideBannerAction.
        watermarkView?.setThrottledClickListener(
            600L,
            HideBannerAction(watermarkView, tvBtnShare, this)
        )
        // Candidates are AppSettings entries followed by ShareTargets.targets, in that order, and
        // are built on the main dispatcher.
        job = helper.activity.launch(Dispatchers.Main){
            val shareAppInfoList = ArrayList<ShareAppInfo>().apply {
                addAll(AppSettings.getInstance(helper.activity).getPsSaiml())
                addAll(ShareTargets.targets)
            }
            // Components of this app that must not appear as share targets
            val names = arrayListOf(
                ComponentName(helper.activity, PDFLoadSplashActivity::class.java)
            )

            // The collector receives the candidates and the excluded components. Its result, not
            // shareAppList, feeds this adapter.
            val shareAppInfoList2 = ShareAppInfoCollector(helper.activity, shareAppInfoList, names).collect()
            val shareAppTask = ShareAppAdapter(context, shareAppInfoList2, this@SharePdfBottomDialog)
            recyclerView?.adapter = shareAppTask
            recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels only the coroutine last stored in job. The IO load from setupBeforeContent and
        // the launch in onAppSelected are not tracked here.
        job?.cancel(null)
    }
}
