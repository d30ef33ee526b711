/*
 * Applies the crop points carried by an AdjustData to a file as its manual points and refreshes
 * the current page item. It then sets the activity's isAutoMode flag and mode icon from those
 * points and the isWhole flag.
 */
package app.crop.detect

import ai.file.model.AiFile
import app.editdata.CropData
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity

class CropAdjustCallback(val activity: CropActivity) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val file = p1 as AiFile
        val data = p2 as AdjustData
        val cropList = data.cropList
        // Every element must be a Float, or the cast throws.
        CropData.CropDataUtils.setManualCropPoints(file, ArrayList(cropList.map { it as Float }))
        val adapter = activity.pageAdapter
        if (adapter != null) {
            adapter.refreshItem(activity.currentIndex)
        }
        val defaultSingles = arrayListOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
        // Example: the default list, or isWhole true, turns the flag on. Points equal to the auto
        // points with isWhole null turn an on flag off. Other points with isWhole null leave the
        // flag unchanged.
        if (cropList != defaultSingles && data.isWhole != true) {
            val current = activity.getCurrentPage()
            val autoPoints = current?.cropData?.autoCropPointList
            // Leave whole-page mode once the points match the detected ones or are marked as not whole
            if ((cropList == autoPoints || data.isWhole == false) && activity.isAutoMode) {
                activity.updateModeIcon(false)
                activity.isAutoMode = false
            }
            return Unit
        }
        if (!activity.isAutoMode) {
            activity.updateModeIcon(true)
            activity.isAutoMode = true
        }
        return Unit
    }
}
