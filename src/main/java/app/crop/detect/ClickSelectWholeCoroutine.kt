/*
 * Toggles the current crop page between a full-page selection and its detected points, and records
 * the change in the activity's undo history. When isAutoMode is false, it writes the whole-page
 * list as the manual points. When it is true, it copies the auto points into a new manual list, or
 * clears the crop data and reruns auto selection if there are none. Both paths refresh the page
 * item, push an AdjustData entry and set fromFilter; the function itself only changes the icon,
 * never isAutoMode.
 */
package app.crop.detect

import app.editdata.CropData
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

suspend fun clickSelectWhole(activity: CropActivity): Unit {
    val currentPage = activity.getCurrentPage()
    if (currentPage == null) {
        return
    }
    // The page's points before this change are the state an undo goes back to.
    activity.initHistory()
    val isAutoMode = activity.isAutoMode
    if (!isAutoMode) {
        if (currentPage.cropData == null) {
            currentPage.cropData = CropData(null)
        }
        val data = currentPage.cropData
        if (data != null) {
            data.manualCropPointList = arrayListOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f)
        }
        activity.updateModeIcon(true)
        val adapter = activity.pageAdapter
        if (adapter != null) {
            adapter.refreshItem(activity.currentIndex)
        }
        // isWhole is true here, and CropAdjustCallback treats this same eight-value list, or that
        // flag, as the whole-page state.
        activity.pushHistory(
            null,
            AdjustData(arrayListOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f), true)
        )
        activity.fromFilter = true
    } else {
        val data = currentPage.cropData
        val autoPoints = data?.autoCropPointList
        if (data != null && autoPoints != null) {
            data.manualCropPointList = null
            // The auto points are copied into a new list, so later edits to the manual points
            // leave autoCropPointList untouched.
            data.manualCropPointList = ArrayList(autoPoints.size)
            currentPage.cropData?.manualCropPointList?.addAll(autoPoints)
            activity.updateModeIcon(false)
            val adapter = activity.pageAdapter
            if (adapter != null) {
                adapter.refreshItem(activity.currentIndex)
            }
        } else {
            currentPage.cropData = null
            CropActivity.runAutoSelectStep(activity, activity.currentIndex)
        }
        // The page is fetched again after the branch above, and history is pushed only if the page
        // now has auto points.
        val page = activity.getCurrentPage()
        if (page != null) {
            val data2 = page.cropData
            val manual = data2?.autoCropPointList
            if (manual != null) {
                activity.pushHistory(null, AdjustData(manual, false))
            }
        }
        activity.fromFilter = true
    }
}
