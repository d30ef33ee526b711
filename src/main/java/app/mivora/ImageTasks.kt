package app.mivora

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import app.batch.adapter.FilterCallback
import app.filter.BaseGroupFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the filter work on Dispatchers.Default and suspends the caller until it completes.
 */
suspend fun BaseGroupFilter.displayImage(context: Context, floatValue: Float?, intValue: Int?, inputBitmap: Bitmap, content: AiFile) {
    withContext(Dispatchers.Default, MayCacheBitmapContinuation(this, content, context, intValue, floatValue, inputBitmap))
}

suspend fun BaseGroupFilter.displayImageWithListener(context: Context, valor: Float?, inputBitmap: Bitmap, filterFile: AiFile, mivoRaListener: FilterCallback?) {
    withContext(Dispatchers.Default, BitmapNetProcessCoroutine(this, filterFile, context, inputBitmap, mivoRaListener, valor))
}

/**
 * Uses Dispatchers.IO rather than Default, and returns the block's result untyped.
 */
suspend fun fetchImage(content: AiFile, context: Context, filter: BaseGroupFilter, taskListener: TaskListener): Any? {
    return withContext(Dispatchers.IO, FilterResultNetCoroutine(filter, content, context, null, taskListener))
}
