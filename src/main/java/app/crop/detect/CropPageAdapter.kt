/*
 * A RecyclerView adapter that shows each AiFile of the list in a CropImageView. viewsById maps a
 * file's createTime to the view currently bound to it, so rotateItem and refreshItem can change a
 * visible page directly instead of rebinding it. Binding loads content through CropPageBinder,
 * launched on Dispatchers.IO from the activity. The preview bottom margin is pushed to every item
 * with a payload, so only the margin changes, not the image.
 */
package app.crop.detect

import ai.file.model.AiFile
import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.a.CropImageView
import androidx.recyclerview.widget.RecyclerView
import app.editdata.CropData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.process.crop.CropActivity
import java.util.HashMap

class CropPageAdapter(
    val activity: CropActivity,
    private val aiFileList: ArrayList<AiFile>,
    private val owner: CropActivity
) : RecyclerView.Adapter<CropPageAdapter.PageViewHolder>() {

    /**
     * The bottom margin applied to every crop view. updatePreviewBounds keeps it at zero or above.
     */
    private var previewBottomMargin = 0
    /**
     * Each crop view appears under at most one key, because onBindViewHolder removes its old entry
     * before adding the new one.
     */
    internal val viewsById = HashMap<Long, CropImageView>()
    /**
     * Set to true by refreshItem. It is never reset in this adapter.
     */
    var dirty: Boolean = false

    override fun getItemCount(): Int = aiFileList.size

    /**
     * Nothing happens when the position is past the end, no view is bound for the file, or the
     * view has no drawable or bitmap.
     */
    fun rotateItem(position: Int, clockwise: Boolean) {
        if (position >= aiFileList.size) return
        val file = aiFileList[position]
        val cropView = viewsById[file.createTime] ?: return
        if (cropView.drawable == null) return
        // The pre-rotation drawable size is used to map the crop points into the rotated frame.
        val width = cropView.drawable.intrinsicWidth
        val height = cropView.drawable.intrinsicHeight
        val matrix = Matrix()
        // 270 degrees is a quarter turn counterclockwise.
        if (clockwise) matrix.postRotate(90f) else matrix.postRotate(270f)
        val bitmap = cropView.bitmap ?: return
        val rotated = Bitmap.createBitmap(
            bitmap, 0, 0,
            bitmap.width, bitmap.height, matrix, true
        )
        // Points are moved only when there are exactly four of them. Otherwise only the bitmap
        // rotates.
        cropView.z?.takeIf { it.size == 4 }?.let { points ->
            if (clockwise) {
                points.forEach { point ->
                    val x = point.x
                    // Clockwise maps (x, y) to (height - y, x). With height 100, the point (10,
                    // 20) becomes (80, 10).
                    point.x = height - point.y
                    point.y = x
                }
            } else {
                points.forEach { point ->
                    val x = point.x
                    point.x = point.y
                    // Counterclockwise maps (x, y) to (y, width - x). With width 200, the point
                    // (10, 20) becomes (20, 190).
                    point.y = width - x
                }
            }
            // Restore the corner order after rotating the points
            if (points[0].y > points[2].y) {
                val t = points[0]
                points[0] = points[2]
                points[2] = t
            }
            if (points[1].y > points[3].y) {
                val t = points[1]
                points[1] = points[3]
                points[3] = t
            }
            if (points[0].x > points[1].x) {
                val t = points[0]
                points[0] = points[1]
                points[1] = t
            }
            if (points[2].x < points[3].x) {
                val t = points[2]
                points[2] = points[3]
                points[3] = t
            }
        }
        cropView.setImageBitmap(rotated)
        cropView.invalidate()
    }

    /**
     * A bound view gets the file's crop points in place, as fractions. An unbound page is marked
     * changed so the next bind picks them up.
     */
    fun refreshItem(position: Int) {
        if (position < 0 || position >= aiFileList.size) return
        val file = aiFileList[position]
        dirty = true
        val view = viewsById[file.createTime]
        if (view != null) {
            view.setCropPointsOnPercent(CropData.CropDataUtils.getCropPoints(file))
        } else {
            notifyItemChanged(position)
        }
    }

    fun updatePreviewBounds(bottomMargin: Int) {
        // Negative margins are clamped to 0. An unchanged value causes no rebind.
        val safeMargin = if (bottomMargin > 0) bottomMargin else 0
        if (previewBottomMargin == safeMargin) return
        previewBottomMargin = safeMargin
        // The payload sends every item to the payload overload, which adjusts only the margin.
        notifyItemRangeChanged(0, aiFileList.size, PAYLOAD_PREVIEW_BOUNDS)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // -1 is MATCH_PARENT for both sides. This is needed because onCreateViewHolder inflates
        // with a null parent, which leaves the item without layout params from the layout file.
        holder.itemView.layoutParams = ViewGroup.LayoutParams(-1, -1)
        val params = holder.cropView.layoutParams as ViewGroup.MarginLayoutParams
        if (params.bottomMargin != previewBottomMargin) {
            params.bottomMargin = previewBottomMargin
            holder.cropView.layoutParams = params
        }
        val file = aiFileList[position]
        // A recycled holder's view is unmapped from the file it showed before. This is an identity
        // match, so a stale key cannot reach the new page.
        viewsById.values.removeAll { it === holder.cropView }
        viewsById[file.createTime] = holder.cropView
        // Loading runs off the main thread. The change listener below is attached synchronously on
        // every bind.
        activity.launch(Dispatchers.IO) {
            CropPageBinder(file, this@CropPageAdapter, holder).bind()
        }
        holder.cropView.setOnCropPointChangeListener(CropPointChangeListener(this, file))
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int, payloads: List<Any>) {
        // A margin-only update skips the full bind. Any other payload falls through to super,
        // which calls the full onBindViewHolder.
        if (payloads.contains(PAYLOAD_PREVIEW_BOUNDS)) {
            val params = holder.cropView.layoutParams as ViewGroup.MarginLayoutParams
            if (params.bottomMargin != previewBottomMargin) {
                params.bottomMargin = previewBottomMargin
                holder.cropView.layoutParams = params
            }
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PageViewHolder(LayoutInflater.from(activity).inflate(R.layout.crop_preview_item, null))

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cropView: CropImageView = view.findViewById(R.id.crop_image_view)
    }

    companion object {
        private const val PAYLOAD_PREVIEW_BOUNDS = "preview_bounds"
    }
}
