/*
 * Forwards a loaded bitmap only while the holder is still current: if isStillCurrent fails it
 * returns at once, otherwise it passes the ObjectRef's element to applyLoadedBitmap.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import android.graphics.Bitmap
import app.filter.BaseGroupFilter
import kotlin.jvm.internal.Ref

internal fun FilterPicAdapter.applyBitmapCoroutine(
    holder: FilterPicAdapter.FilterViewHolder,
    data: AiFile,
    filter: BaseGroupFilter,
    timestamp: Long,
    pos: Int,
    finalBitmap: Ref.ObjectRef<Bitmap>,
    isCloudFilter: Boolean
) {
    if (!isStillCurrent(holder, data, filter, timestamp)) return
    applyLoadedBitmap(holder, pos, finalBitmap.element, filter, data, timestamp, isCloudFilter)
}
