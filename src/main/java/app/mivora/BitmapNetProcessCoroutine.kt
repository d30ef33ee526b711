/*
 * Installs a bitmap into a filter, choosing the source by the filter's type. For SuperMivoRa, a
 * document bitmap built at the input's size is tried first, then a fetched image, and either one
 * ends the call. SuperAutoFilter also gets a score stored in cachedScore before the original
 * bitmap is set. Any other failure sets the original bitmap and reports completion on the main
 * thread.
 */
package app.mivora

import android.content.Context
import android.graphics.Bitmap
import app.ai.document.MivoRaBitmapJob
import app.ai.document.scaleAiDocument
import classifier.findModelPath
import app.filter.BaseGroupFilter
import app.log.ErrorLogger
import com.lib.classify.SimpleClassifier
import ai.file.model.AiFile
import imagefilter.SuperMivoRa
import imagefilter.SuperAutoFilter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SuperMivoRa tries the resized document first, then a fetched image; if both are null it falls
 * through to setBitmap with the original.
 */
suspend fun BaseGroupFilter.mayNetProcessBitmap(
    aiFile: AiFile,
    context: Context,
    bitmap: Bitmap,
    callback: TaskListener? = null,
    forceScore: Float? = null){
    try {
        if (this is SuperMivoRa){
            val filteredBitmap: Bitmap? = MivoRaBitmapJob(aiFile, context, bitmap.width,
              bitmap.height).run()
            if (filteredBitmap != null){
                this.setBitmap(filteredBitmap)
                return
            }
            val fetchedBitmap: Bitmap? = ImageTasks.fetchImage(aiFile,
              context,
              this,
              callback) as Bitmap?
            if (fetchedBitmap != null){
                this.setBitmap(fetchedBitmap)
                return
            }
        }
        if (this is SuperAutoFilter){
            // 分数优先取传入值，其次取缓存，最后用模型计算
            val modelScore = forceScore?:this.cachedScore?: run {
                // The score stays 1 if classification throws, and becomes -1 when findModelPath
                // returns null.
                var score = 1f
                val docImage = scaleAiDocument(aiFile,context,128,128)
                try {
                    score = findModelPath(context)?.let {
                        SimpleClassifier.classifyBitmap(docImage, it)
                    }?:-1f
                } catch (e: Exception) {
                    e.printStackTrace()
                    ErrorLogger.logError("tfmde", e)
                }
                score
            }
            // Storing even a forced score lets later calls without forceScore reuse it instead of
            // running the model.
            this.cachedScore = modelScore
            this.setBitmap(bitmap)
        } else {
            this.setBitmap(bitmap)
        }
    } catch (e: CancellationException){
        // Cancellation is rethrown so the Throwable branch below does not swallow it and keep
        // working in a cancelled coroutine.
        throw e
    } catch (e:Throwable){
        e.printStackTrace()
        this.setBitmap(bitmap)
        // The callback is switched to the main thread.
        withContext(Dispatchers.Main){
            callback?.onComplete()
        }
    }
}
