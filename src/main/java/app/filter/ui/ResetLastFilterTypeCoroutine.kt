/*
 * Walks every adapter file except the one at skipIndex. It replaces the SUPER_AI filter on each
 * file that has no auto filter image. The replacement is taken from the filterTypes map unless
 * that entry is missing or is itself SUPER_AI, in which case SUPER_AUTO is used.
 */
package app.filter.ui

import filtertype.FilterFactory
import filtertype.FilterType2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter2

class ResetLastFilterTypeCoroutine(
    private val adapter: FilterAdapter2,
    private val skipIndex: Int,
) {
    suspend fun run() {
        val count = adapter.files.size
        for (i in 0 until count) {
            // A skipIndex outside 0 until count skips no file.
            if (i == skipIndex) continue

            val file = adapter.files[i]
            val current = adapter.filterMap[file.relativePath]
            if (current?.filterType == FilterType2.SUPER_AI && !file.hasAutoFilterImage(adapter.activity)) {
                val fallback = adapter.filterTypes[adapter.files[i].relativePath]
                val targetType = if (fallback != null && fallback != FilterType2.SUPER_AI) {
                    fallback
                } else FilterType2.SUPER_AUTO

                // Setting the filter and refreshing page i run on the main dispatcher, and each
                // matching file suspends the loop until its swap is done.
                withContext(Dispatchers.Main) {
                    val target = adapter.files[i]
                    adapter.setFilter(target, FilterFactory.create(targetType, adapter.activity))
                    adapter.refreshPage(i)
                }
            }
        }
    }
}
