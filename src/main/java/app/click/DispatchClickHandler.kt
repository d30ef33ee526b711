/*
 * Routes one callback to one of five behaviours chosen by tag. Each branch casts act to the type
 * it needs, and only tag 0 reads p1, which must be a View. Tag 0 returns whatever the panel's
 * click method returns, and every other branch returns Unit. A wrong act type for the given tag
 * throws ClassCastException when invoke runs.
 */
package app.click

import android.content.Intent
import android.view.View
import analytics.EventLogger
import app.iap.IapRepo
import app.util4.AnalyticsLogger
import pdf.scanner.scannerapp.free.pdfscanner.process.album.detail.AlbumPhotoPreviewActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.capture.CameraPanelView
import pdf.scanner.scannerapp.free.pdfscanner.process.result.ResultActivity
import pdf.scanner.scannerapp.free.pdfscanner.subscribe.GuideSubscribeActivity
import pdf.scanner.scannerapp.free.pdfscanner.utils.debug.DebugSubscribeActivity

/**
 * 按 [tag] 分发的回调处理器，[act] 为对应分支所使用的对象。
 */
class DispatchClickHandler(
    val act: Any,
    val tag: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (tag) {
        0 -> (act as CameraPanelView).onCreateNewTabClick(p1 as View)
        1 -> {
            val activity = act as ResultActivity
            // The share helper is updated only when a current document exists, but both analytics
            // events are logged regardless, so a click with no document is still counted.
            activity.currentDoc?.let {
                activity.shareHelper.setDocument(it)
            }
            AnalyticsLogger.logShare("share_click_from_result")
            EventLogger.log("result", "result_share_click")
            Unit
        }
        // buildSerialDescriptor 的空构建块
        2 -> Unit
        3 -> {
            val activity = act as DebugSubscribeActivity
            // Outside debug mode the click does nothing and returns Unit.
            if (IapRepo.getInstance(activity).isDebugMode()) {
                val intent = Intent(activity, GuideSubscribeActivity::class.java)
                intent.putExtra("rb_isfi", false)
                activity.startActivity(intent)
                activity.finish()
            }
            Unit
        }
        else -> {
            // Any tag not matched above, negative ones included, ends here. The activity finishes
            // and the import is logged only when isFinishDisabled returns false.
            val activity = act as AlbumPhotoPreviewActivity
            if (!activity.isFinishDisabled()) {
                activity.setResult(2103)
                activity.finish()
                EventLogger.log("import", "imgdetails_import_click")
            }
            Unit
        }
    }
}
