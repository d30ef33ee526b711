/*
 * Re-validates a FilterPicAdapter holder before filtering. It returns false when isStillCurrent
 * fails. Otherwise it fills an empty slot with displayBitmap and requests a pending preview when
 * needsCloudProcess is true.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import android.graphics.Bitmap
import androidx.appcompat.widget.AppCompatImageView
import app.filter.BaseGroupFilter

internal fun FilterPicAdapter.stillBoundCheck(
    holder: FilterPicAdapter.FilterViewHolder,
    data: AiFile,
    filter: BaseGroupFilter,
    timestamp: Long,
    position: Int,
    adapterPos: Int,
    displayBitmap: Bitmap,
    isCloudFilter: Boolean
): Boolean {
    if (!isStillCurrent(holder, data, filter, timestamp)) return false
    val imageView = holder.paperLayout.getChildAt(position) as? AppCompatImageView
    val d = imageView?.drawable
    // Only a slot with no drawable, or no image view, is filled. Position 0 also stores the bitmap
    // as originalBitmap, and needsRebind follows isCloudFilter.
    if (d == null) {
        showBitmap(holder, position, displayBitmap)
        if (position == 0) holder.originalBitmap = displayBitmap
        holder.needsRebind = isCloudFilter
    }
    if (needsCloudProcess(data, filter)) refreshPreview(holder, adapterPos, true, data.getRelativePath())
    return true
}
