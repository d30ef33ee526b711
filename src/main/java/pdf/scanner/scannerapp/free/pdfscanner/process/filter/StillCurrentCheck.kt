/*
 * Delegates straight to isStillCurrent with the same four arguments; bitmapLoadCoroutine calls it
 * on the Main dispatcher.
 */
package pdf.scanner.scannerapp.free.pdfscanner.process.filter

import ai.file.model.AiFile
import app.filter.BaseGroupFilter

internal fun FilterAdapter2.stillCurrentCheck(holder: FilterAdapter2.FilterViewHolder, data: AiFile, filter: BaseGroupFilter, timestamp: Long) = isStillCurrent(holder, data, filter, timestamp)
