/*
 * Renders the signed page by drawing the optional overlay at the top-left of the rotated document.
 * The result is saved as a quality-90 JPEG at the sign path. Before drawing, it stamps
 * lastEditTime, and afterwards it calls removeFile on FileDataRepo with false.
 */
package app.ai.document

import ai.file.model.AiFile
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import app.bitmap.BitmapUtil
import app.data.FileDataRepo
import app.time.MonotonicClock

suspend fun AiFile.createSignFile(context: Context, bitmap: Bitmap?) {
    // Keep edit times strictly increasing even when called within the same millisecond
    var currentTime = System.currentTimeMillis()
    val lastTime = MonotonicClock.lastTimeMillis
    if (currentTime > lastTime) {
        MonotonicClock.lastTimeMillis = currentTime
    } else {
        // Example: with a last time of 1000 and a clock reading of 1000, the edit time becomes
        // 1001.
        currentTime = lastTime + 1
        MonotonicClock.lastTimeMillis = currentTime
    }
    this.lastEditTime = currentTime
    val scaledDocument = rotateAiDocument(context)
    bitmap?.let { Canvas(scaledDocument).drawBitmap(it, 0f, 0f, Paint()) }
    BitmapUtil.toJpg(scaledDocument, this.getSignImagePath(context), 90)

    FileDataRepo.getInstance(context).removeFile(this, false)
}
