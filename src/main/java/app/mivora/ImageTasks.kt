/*
 * Runs filter work off the caller's thread. The two display functions run on Dispatchers.Default
 * and return nothing, while fetchImage runs on Dispatchers.IO and returns what the filter call
 * yields. Each function suspends until its block finishes.
 */
package app.mivora

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.filter.BaseGroupFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageTasks {
suspend fun displayImage(filter: BaseGroupFilter, context: Context, floatValue: Float?, intValue: Int?, inputBitmap: Bitmap, content: AiFile) {
    // intValue is passed before floatValue, which is the reverse of this function's parameter
    // order.
    withContext(Dispatchers.Default) { content.mayCacheNetBitmap(filter, context, intValue, floatValue, inputBitmap) }
}

suspend fun displayImageWithListener(filter: BaseGroupFilter, context: Context, valor: Float?, inputBitmap: Bitmap, filterFile: AiFile, mivoRaListener: TaskListener?) {
    withContext(Dispatchers.Default) { filter.mayNetProcessBitmap(filterFile, context, inputBitmap, mivoRaListener, valor) }
}

suspend fun fetchImage(content: AiFile, context: Context, filter: BaseGroupFilter, taskListener: TaskListener?): Any? {
    return withContext(Dispatchers.IO) { filter.mayNetProcessFilterResult(content, context, null, taskListener) }
}
}
