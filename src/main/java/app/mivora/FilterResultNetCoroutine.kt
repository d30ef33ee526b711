/*
 * Produces a filtered bitmap for SuperMivoRa filters. It first tries a local job at the optional
 * size, then awaits a task from NetTaskRegistry. While it waits, a TimeoutRunnable posted to the
 * main looper fires after 300 ms unless the task has stopped, setting showDialog and calling
 * onStart. When the wait ends, the main thread removes the runnable and reports onProgress or
 * onComplete.
 */
package app.mivora

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import app.ai.document.MivoRaBitmapJob
import app.filter.BaseGroupFilter
import app.time.MonotonicClock
import com.google.android.gms.common.images.Size
import imagefilter.SuperMivoRa
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns null for non-SuperMivoRa filters, when the fetch yields nothing, or on error.
 */
suspend fun BaseGroupFilter.mayNetProcessFilterResult(
    aiFile: AiFile,
    context: Context,
    size: Size? = null,
    callback: TaskListener? = null
): Bitmap?{
    var resultBitmap : Bitmap? = null
    try {
        if (this is SuperMivoRa){
            resultBitmap = MivoRaBitmapJob(aiFile,context,size?.width,size?.height).run()
            if (resultBitmap == null){
                val filterTask = NetTaskRegistry.obtainTask(context,aiFile.relativePath,aiFile)
                // 300ms 后任务仍未结束则通知回调显示进度
                val taskStopped = Ref.BooleanRef()
                val showDialog = Ref.BooleanRef()
                val handler = Handler(Looper.getMainLooper())
                val timeoutRunnable = TimeoutRunnable(taskStopped,showDialog,callback)
                handler.postDelayed(timeoutRunnable, 300)
                val startTime = MonotonicClock.nowMillis()
                try {
                    val filteredBitmap = filterTask.awaitBitmap(size)
                    // Setting taskStopped and removing the runnable on the main thread, where the
                    // runnable also runs, means it has either already fired or will not fire at
                    // all.
                    withContext(Dispatchers.Main) {
                        taskStopped.element = true
                        handler.removeCallbacks(timeoutRunnable)
                        if (filteredBitmap != null) {
                            // For example, an 800 ms wait lets the runnable fire at 300 ms, so
                            // onProgress gets 800. A 200 ms wait removes it first, so onProgress
                            // gets null.
                            callback?.onProgress(
                                if (showDialog.element) MonotonicClock.nowMillis() - startTime else null)
                        } else {
                            callback?.onComplete()
                        }
                    }
                    resultBitmap = filteredBitmap
                } finally {
                    // This repeats the cleanup so an exception or cancellation from awaitBitmap
                    // does not leave the runnable pending.
                    taskStopped.element = true
                    handler.removeCallbacks(timeoutRunnable)
                }
            }
        }
    } catch (e: CancellationException){
        throw e
    } catch (e:Throwable){
        e.printStackTrace()
        withContext(Dispatchers.Main){
            callback?.onComplete()
        }
    }
    return resultBitmap
}
