/*
 * Clears the activity's cache files in the caller's context, then on the main thread reports the
 * "none" result at most once, sets result 320 and finishes.
 */
package app.filter.ui

import app.cachefile.CacheFileHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

suspend fun finishUnchangedFilterCoroutine(activity: FilterActivity) {
    val cacheFileHelper = CacheFileHelper.getInstance(activity)
    cacheFileHelper.clearCache(activity)
    withContext(Dispatchers.Main) {
        // The flag is reset first, so a second call logs nothing.
        if (activity.reportDirectDoneResult) {
            activity.reportDirectDoneResult = false
            activity.logDoneResult("none")
        }
        activity.setResult(320)
        activity.finish()
    }
}
