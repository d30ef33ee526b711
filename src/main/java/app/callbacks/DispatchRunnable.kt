/*
 * Packs several posted tasks into one Runnable: run switches on kind, casts target and argument to
 * the types that branch expects, and performs one step. A poster must therefore pick kind, target
 * and argument together.
 */
package app.callbacks

import I7.v_2
import com.moloco.sdk.internal.unity_bridge.MolocoUnityShowCallback
import com.moloco.sdk.publisher.MolocoAd
import pdf.scanner.scannerapp.free.pdfscanner.process.filter.FilterActivity

/**
 * Runs one of several posted tasks, chosen by [kind].
 */
class DispatchRunnable(val kind: Int, val target: Any, val argument: Any) : Runnable
{
    override fun run()
    {
        when (kind) {
            0 -> {
                val dispatcher = target as v_2
                val outer = dispatcher.b.`this$0`
                outer.r.a(argument as String)
            }
            1 -> {
                val activity = target as FilterActivity
                // A post whose path no longer matches the pending one is stale and does nothing.
                // The pending path is cleared only once the current page's holder is ready and
                // past its first bind, so an unready page leaves it set.
                if ((argument as String?) == activity.pendingSelectedPath) {
                    val adapter = activity.pagerAdapter
                    if (adapter != null) {
                        val item = adapter.getFileAt(activity.currentPage)
                        if (item != null) {
                            val holder = adapter.findHolder(item, null)
                            if (holder != null && (holder.paperLayout.isReady && !holder.firstBind)) {
                                activity.pendingSelectedPath = null
                                activity.startPendingAiRequests()
                            }
                        }
                    }
                }
            }
            2 -> {
                val lazySet = target as aa.r_2
                val provider = argument as ya.b_2
                // Locking on the set keeps the null check on b and the add together. While b is
                // null, the provider is queued in a without calling get; afterwards, get is called
                // at once.
                synchronized(lazySet) {
                    if (lazySet.b == null) {
                        lazySet.a.add(provider)
                    } else {
                        lazySet.b.add(provider.get())
                    }
                }
            }
            else -> {
                val callback = target as MolocoUnityShowCallback
                val adUnit = (argument as MolocoAd).adUnitId
                callback.onAdHidden(adUnit)
            }
        }
    }
}
