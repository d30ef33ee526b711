/*
 * Computes auto-crop corner points for one page of the crop screen and stores them with
 * CropData.CropDataUtils.setAutoCropPoints. A page that already has auto points, or the single
 * entry preview page, returns without detection. Any other page runs the edge detector on
 * Dispatchers.Default. The detector is created once and kept on the activity, so later jobs reuse
 * it. Only the page at activity.currentIndex gets UI work: the dimmed dialog shown during
 * detection, then the mode icon and an adapter refresh.
 */
package app.crop.detect

import app.clicklisteners.DimmedDialog
import app.editdata.CropData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import vision.docedge.DetectDocEdgeHelper
import vision.docedge.detectDocEdgeInvoker
import kotlin.math.abs

class AutoCropJob(
    private val position: Int,
    private val activity: CropActivity
) {

    suspend fun run() {
        // Out-of-range positions, such as -1 or pages.size, end the job with no effect.
        if (position < 0 || position >= activity.pages.size) return
        val file = activity.pages[position]
        // Points already detected are not recomputed. If this is the current page, the icon and
        // the view are still refreshed, with false passed as for a fresh detection.
        if (file.cropData?.autoCropPointList != null) {
            if (position == activity.currentIndex) {
                activity.updateModeIcon(false)
                activity.pageAdapter?.refreshItem(position)
            }
            return
        }
        if (activity.showEntryPreview && position == 0 && activity.pages.size == 1) {
            // Fixed crop points for the single entry preview page
            CropData.CropDataUtils.setAutoCropPoints(
                file,
                arrayListOf(0.2140f, 0.16875f, 851 / 1000.0f, 0.2075f, 0.15f, 0.90125f, 0.785f, 15 / 16.0f)
            )
            // The UI is touched only while this page is current and the activity is not finishing.
            if (position == activity.currentIndex && !activity.isFinishing) {
                activity.dimmedDialog?.dismissAllowingStateLoss()
                // True only when each stored value is within 0.0001 of the full-image corners
                // (0,0), (1,0), (0,1), (1,1) at indices 0 to 7. For example, [0,0,1,0,0,1,1,1]
                // gives true.
                val isDefaultCrop = CropData.CropDataUtils.getCropPoints(activity.pages[position]).let { points ->
                    !(points[0] > 0.0001f) && !(points[1] > 0.0001f) && !(abs(1 - points[2]) > 0.0001f) && !(points[3] > 0.0001f)
                            && !(points[4] > 0.0001f) && !(abs(1 - points[5]) > 0.0001f) && !(abs(1 - points[6]) > 0.0001f) && !(abs(1 - points[7]) > 0.0001f)
                }
                activity.updateModeIcon(isDefaultCrop)
                activity.pageAdapter?.refreshItem(position)
            }
            return
        }
        // The detector is created lazily and stored on the activity for reuse.
        if (activity.edgeDetector == null) activity.edgeDetector = DetectDocEdgeHelper()
        val detector = activity.edgeDetector!!

        // Pages other than the current one are detected in the background, with no dialog and no
        // UI refresh.
        if (activity.currentIndex != position) {
            // The raw image is preferred over the processing picture. A null path reaches the
            // detector as an empty string.
            val path = if (file.hasRawImage(activity)) file.getRawImagePath(activity) else file.processingPicPath
            CropData.CropDataUtils.setAutoCropPoints(
                file,
                withContext(Dispatchers.Default) {
                    // The detector's result is copied into a new ArrayList before it is stored.
                    detector.detectDocEdgeInvoker(activity, path ?: "", file.lastEditTime, file.processingPicPath ?: "")
                }.let { ArrayList(it) }
            )
            return
        }
        // The dialog is shown only if it is not already added, which avoids adding the same
        // fragment twice.
        if (activity.dimmedDialog?.isAdded != true) {
            if (activity.dimmedDialog == null) activity.dimmedDialog = DimmedDialog()
            activity.dimmedDialog?.showDialog(activity.supportFragmentManager)
        }
        val path = if (file.hasRawImage(activity)) file.getRawImagePath(activity) else file.processingPicPath
        CropData.CropDataUtils.setAutoCropPoints(
            file,
            withContext(Dispatchers.Default) {
                detector.detectDocEdgeInvoker(activity, path ?: "", file.lastEditTime, file.processingPicPath ?: "")
            }.let { ArrayList(it) }
        )
        // currentIndex is checked again after the suspension. If the user moved to another page
        // during detection, the points are kept but no UI changes.
        if (position == activity.currentIndex && !activity.isFinishing) {
            activity.dimmedDialog?.dismissAllowingStateLoss()
            activity.updateModeIcon(false)
            activity.pageAdapter?.refreshItem(position)
        }
    }

}
