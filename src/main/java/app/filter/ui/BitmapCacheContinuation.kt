/*
 * Suspends on the adapter's cached bitmap loader, passing null, and returns its bitmap, which may
 * be null.
 */
package app.filter.ui

import android.graphics.Bitmap
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter2

class BitmapCacheContinuation(private val adapter: FilterAdapter2) {
    suspend fun invokeSuspend(): Bitmap? = adapter.loadBitmapCached(null)
}
