/*
 * Suspends on the adapter's preview loader with null, 0, null and false, and returns its result
 * unchanged.
 */
package app.filter.ui

import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter2

class InitialPreviewContinuation(private val adapter: FilterAdapter2) {
    suspend fun invokeSuspend(): Any? = adapter.loadPreviewBitmap(null, 0, null, false)
}
