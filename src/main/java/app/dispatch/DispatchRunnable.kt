/*
 * Runs one of four deferred actions picked by tag, casting target and argument to the types that
 * tag expects. A wrong pairing throws ClassCastException when the runnable runs.
 */
package app.dispatch

import android.os.Process
import android.os.StrictMode
import ba.a_2
import progress.ProgressHolder
import progress.ProgressItem
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.process.ocr.OCRActivity

public class DispatchRunnable(val tag: Int, val target: Any, val argument: Any) :
    Runnable {
    override fun run() {
        when (tag) {
            0-> {
                val task = target as LoadTask<*>
                task.callback.owner.listener.onError(argument as Exception)
            }
            1-> {
                val holder = target as ProgressHolder
                val item = (argument as ProgressItem)
                holder.callback.owner.loader.states[item.index].invalidateProgress(true)
            }
            2 -> {
                var target = (target as Ref.IntRef)
                var argument = (argument as OCRActivity)
                // The shared IntRef holds the root view's first measured height. A value of 0
                // means no height has been recorded yet, so the first call only records it.
                if (target.element == 0) {
                    target.element = argument.rootView.height
                } else {
                    // Hide the bottom view while the root view is shorter than its first height by more than the bottom view's height.
                    if(((target.element) - (argument.rootView.height))> argument.bottomView.height){
                        // Example: the first height is 2000, the height is now 1200 and the bottom
                        // view is 300, so 800 > 300 and the bottom view is hidden.
                        argument.bottomView.visibility = android.view.View.GONE
                    }else{
                        argument.bottomView.visibility = android.view.View.VISIBLE
                    }
                }
            }
            else -> {
                val config = target as a_2
                // Sets the config's thread priority, and its StrictMode policy when one is set, on
                // the current thread before the wrapped Runnable runs under them.
                Process.setThreadPriority(config.c)
                if (config.d != null) {
                    StrictMode.setThreadPolicy(config.d)
                }
                (argument as Runnable).run()
            }
        }
    }
}
