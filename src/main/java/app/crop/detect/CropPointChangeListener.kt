package app.crop.detect

import ai.file.model.AiFile
import androidx.appcompat.widget.a.CropImageView
import app.editdata.CropData

/**
 * Stores the corners the user dragged on a crop page as the page's manual crop points.
 */
class CropPointChangeListener(
    private val adapter: CropPageAdapter,
    private val file: AiFile
) : CropImageView.OnCropPointChangeListener {
    override fun onCropPointChanged(percentPoints: List<Float>) {
        CropData.CropDataUtils.setManualCropPoints(file, ArrayList(percentPoints))
        adapter.dirty = true
    }
}
