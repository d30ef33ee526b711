/*
 * Runnable posted to run a delayed filter step: it clears the holder's pending reveal runnable and
 * the busy flag, then hands all its captured state to FilterAdapter2.runDelayedFilter.
 */
package app.filter.ui

import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterAdapter2

class DelayedFilterApplyTask(
    private val mode: Int,
    private val startTime: Long,
    private val docId: String,
    private val busyFlag: Ref.BooleanRef,
    private val readyFlag: Ref.BooleanRef,
    private val holder: FilterAdapter2.FilterViewHolder,
    private val owner: FilterAdapter2,
) : Runnable {
    override fun run() {
        holder.revealRunnable = null
        // Reset before the call, so runDelayedFilter receives the flag already false.
        busyFlag.element = false
        FilterAdapter2.runDelayedFilter(
            mode,
            startTime,
            docId,
            readyFlag,
            busyFlag,
            holder,
            owner
        )
    }
}
