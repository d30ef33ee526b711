/*
 * Runs one network image-processing task while holding a permit from a shared semaphore, so the
 * number of tasks running at once is capped by that semaphore's permits. A job launched on the IO
 * dispatcher either serves a cached document at once or takes the task through upload, start,
 * poll, download and rename stages, raising the task's numeric state after each stage. Each stage
 * runs only while the state is below that stage's number, so a task whose state is already
 * advanced resumes where it stopped. Success ends in state 7, cancellation in state 8 and other
 * failures in state -1, and every outcome calls deliverBitmap except cancellation, which calls
 * cancelListeners instead.
 */
package app.mivora

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import app.ai.document.resizeAiDocument
import com.google.android.gms.common.images.Size
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class NetRequestStartCoroutine(
    private val task: MivoRaTask,
    private val size: Size?
) {

    suspend fun CoroutineScope.run() {
        // Set only after acquire returns, so if the coroutine is cancelled while waiting for a
        // permit, finally does not release a permit it never took.
        var acquired = false
        try {
            NetTaskRegistry.semaphore.acquire()
            acquired = true

            task.checkCanceled()

            var startTime = 0L
            task.job = launch(Dispatchers.IO) {
                try {
                    task.checkCanceled()

                    // 获取内存使用情况
                    val activityManager =
                        task.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val memoryInfo = ActivityManager.MemoryInfo()
                    activityManager.getMemoryInfo(memoryInfo)

                    // 检测缓存
                    if (task.hasCachedFile()) {
                        // Cached path: the stored document is resized to the requested size, or
                        // passed null width and height when size is null, and no network stage
                        // runs.
                        val bitmap: Bitmap?

                        bitmap = task.aiFile.resizeAiDocument(
                            context = task.context,
                            w = size?.width,
                            h = size?.height
                        )

                        task.processing = false
                        task.deliverBitmap(bitmap)
                        return@launch
                    }

                    // Taken after the cache check, so queryTime below covers only preparing the
                    // input file.
                    startTime = currentTimeMillisMonotonic()

                    // 准备文件
                    var resultFile = task.resultFile
                    // A previous result that exists and is non-empty is reused as input; a missing
                    // or zero-length file falls back to prepareImageFile.
                    val imageFile = if (resultFile?.exists() == true && resultFile.length() != 0L) {
                        resultFile
                    } else {
                        task.prepareImageFile()
                    }

                    task.checkCanceled()
                    if (task.state < 1) {
                        task.setState(1)
                    }

                    // 发送网络请求
                    val waitTime = currentTimeMillisMonotonic()
                    val queryTime = waitTime - startTime

                    // Example: a task entering with state 3 skips the upload, then runs
                    // startProcess (state 4), pollResult (5) and the download (6).
                    if (task.state < 3) {
                        val uploadUrl = task.getUploadUrl(imageFile, task.params)
                        task.checkCanceled()
                        task.setState(2)

                        val uploadTime = currentTimeMillisMonotonic()
                        task.uploadFile(uploadUrl, imageFile)

                        task.checkCanceled()
                        task.setState(3)
                    }

                    if (task.state < 4) {
                        task.startProcess(imageFile, task.params)
                        task.checkCanceled()
                        task.setState(4)
                    }

                    val processTime = currentTimeMillisMonotonic()
                    if (task.state < 5) {
                        task.status = task.pollResult(imageFile, task.params)
                        task.checkCanceled()
                        task.setState(5)
                    }
                    val resultTime = currentTimeMillisMonotonic()

                    // The download goes to a per-request file in the auto-filter directory and is
                    // renamed into place afterwards.
                    resultFile = File(task.aiFile.getAutoFilterDir(task.context) + "/auto_filter_${task.requestId}.jpg")

                    // 下载结果
                    if (task.state < 6 && task.status.first.isNotEmpty()) {
                        task.downloadFile(task.status, resultFile)
                        task.checkCanceled()
                        task.setState(6)
                        task.retryCount = 0
                    }

                    // The cancel check and the rename share one lock on task, so other code that
                    // locks task cannot interleave between them.
                    val f = synchronized(task) {
                        task.checkCanceled()

                        File(task.aiFile.getAutoFilterImagePath(task.context)).apply {
                            if (!resultFile.renameTo(this)) {
                                throw IOException("rename file error")
                            }
                        }
                    }

                    // A successful rename does not prove the content arrived, so an empty file
                    // also counts as a failure.
                    if (!f.exists() || f.length() <= 0L) {
                        throw IOException("download result error null")
                    }
                    task.aiFile.lastEditTime = currentTimeMillisMonotonic()

                    val bitmap = task.aiFile.resizeAiDocument(
                        context = task.context,
                        w = size?.width,
                        h = size?.height
                    )

                    // callback
                    synchronized(task) {
                        // Checked again under the lock, so a task cancelled by now never runs
                        // pendingResult or reaches state 7.
                        task.checkCanceled()

                        task.pendingResult?.invoke()
                        task.pendingResult = null
                        // waitCount is raised on each failure and reset here only after a full
                        // success.
                        task.waitCount = 0
                        task.setState(7)
                        task.processing = false
                    }

                    task.deliverBitmap(bitmap)
                } catch (e: CancellationException) {
                    task.setState(8)
                    task.processing = false
                    task.cancelListeners()
                } catch (e: Throwable) {
                    // Any other error thrown after the task was cancelled is handled as a
                    // cancellation, not as a failure.
                    if (task.isCanceled) {
                        task.setState(8)
                        task.processing = false
                        task.cancelListeners()
                        return@launch
                    }
                    e.printStackTrace()
                    task.waitCount++
                    // A query timeout fails at once, other errors wait a second first
                    if (e.message.toString().contains("queryTimeout")) {
                        task.timeoutCount++
                        task.setState(-1)
                    } else {
                        delay(1000L)
                        task.setState(-1)
                    }
                    task.processing = false
                    task.deliverBitmap(null)
                }
            }

            // Join keeps run suspended, and so keeps the permit held, until the job ends; the job
            // catches its own errors, so the catches below mostly see cancellation of run itself.
            task.job?.join()
        } catch (e: CancellationException) {
            task.state = 8
            task.processing = false
            task.cancelListeners()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // A failure while releasing is printed, not rethrown.
                if (acquired) NetTaskRegistry.semaphore.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
