package app.mivora

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.filter.BaseGroupFilter
import com.google.android.gms.common.images.Size
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/** Runs a page through a filter: locally, or on the AI filter server for SUPER_AI. */
object ImageTasks {

    /** Prepares [filter] on [source] (scaled to [size] when given) and renders it once. */
    suspend fun displayImage(filter: BaseGroupFilter, context: Context, strength: Float?, size: Int?, source: Bitmap, file: AiFile) {
        withContext(Dispatchers.Default) {
            val input = if (size != null && size > 0 && (source.width > size || source.height > size)) {
                val scale = size.toFloat() / maxOf(source.width, source.height)
                Bitmap.createScaledBitmap(source, maxOf(1, (source.width * scale).toInt()), maxOf(1, (source.height * scale).toInt()), true)
            } else {
                source
            }
            filter.setBitmap(input)
            filter.render()
        }
    }

    /** A local filter on a page bitmap. */
    suspend fun applyFilter(filter: BaseGroupFilter, context: Context, strength: Float?, source: Bitmap?, file: AiFile, size: Int?) {
        if (source == null) return
        displayImage(filter, context, strength, size, source, file)
    }

    /**
     * The AI filter: the page goes through the page's [MivoRaTask] (upload, start, poll, download)
     * and the result bitmap comes back, or null when the request failed. [onProgress] gets 0..99
     * while waiting.
     */
    suspend fun applyMivoRa(file: AiFile, context: Context, filter: BaseGroupFilter, onProgress: (Int) -> Unit): Bitmap? {
        val task = NetTaskRegistry.obtainTask(context, file.getRelativePath(), file)
        val width = context.resources.displayMetrics.widthPixels * 2
        return coroutineScope {
            val ticker = launch(Dispatchers.Main) {
                var progress = 0
                while (isActive && progress < 99) {
                    onProgress(progress)
                    delay(300)
                    progress += 3
                }
            }
            try {
                task.awaitBitmap(Size(width, width))
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                null
            } finally {
                ticker.cancel()
            }
        }
    }
}
