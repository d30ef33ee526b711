/*
 * Keeps at most one MivoRaTask per page path in a concurrent map, along with one shared OkHttp
 * client and one semaphore of 10 permits. obtainTask reuses or replaces the task for a path and
 * creates the semaphore on its first call, so getSemaphore must not run before obtainTask has run
 * once. The cancel methods cancel tasks and drop them from the map.
 */
package app.mivora

import ai.file.model.AiFile
import android.content.Context
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import kotlinx.coroutines.sync.Semaphore
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object NetTaskRegistry {

    @JvmField
    val tasks = ConcurrentHashMap<String, MivoRaTask>()
    lateinit var semaphore: Semaphore
    @JvmField
    val client = buildClient()

    private fun buildClient(): OkHttpClient {
        // With an unbounded queue, calls beyond the 10 core threads wait in the queue instead of
        // starting extra threads, and idle core threads end after 60 seconds.
        val exec = ThreadPoolExecutor(10, 20, 60, TimeUnit.SECONDS, LinkedBlockingQueue())
        exec.allowCoreThreadTimeOut(true)
        return OkHttpClient.Builder()
            .connectTimeout(6000L, TimeUnit.MILLISECONDS)
            .readTimeout(6000L, TimeUnit.MILLISECONDS)
            .writeTimeout(6000L, TimeUnit.MILLISECONDS)
            .connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
            .dispatcher(Dispatcher(exec))
            .build()
    }

    @JvmStatic
    fun cancelAll() {
        for (task in tasks.values) {
            task.cancel()
        }
        tasks.clear()
    }

    /** Cancels and forgets the task of one page, if there is one. */
    @JvmStatic
    fun cancelTask(bitPath: String) {
        tasks.remove(bitPath)?.cancel()
    }

    @JvmStatic
    @JvmName("requireSemaphore")
    fun getSemaphore(): Semaphore {
        return semaphore
    }

    @JvmStatic
    fun getTask(bitPath: String): MivoRaTask? {
        return tasks[bitPath]
    }

    fun obtainTask(context: Context, bitPath: String, aiFile: AiFile): MivoRaTask {
        var task = getTask(bitPath)
        // Canceled tasks, and failed tasks without a cached file, are replaced by a fresh one.
        if (task == null || task.isCanceled || (task.getStatus() == 7 && !task.hasCachedFile())) {
            task?.cancel()
            // The id joins the 32 hex characters of a random UUID, the millisecond clock from its
            // eighth digit on, and this object's hash code from its fifth character on.
            val id = UUID.randomUUID().toString().replace("-", "") +
                     "" + System.currentTimeMillis().toString().substring(7) +
                     "" + hashCode().toString().substring(4)
            task = MivoRaTask(context, id, aiFile)
        }
        if (!(::semaphore.isInitialized)) {
            semaphore = Semaphore(10)
        }
        tasks[bitPath] = task
        return task
    }
}
