package app.thumbnail

import android.graphics.Bitmap
import android.graphics.Canvas
import kotlinx.coroutines.CoroutineScope

/** The block that draws the watermark [entry] over a copy of [bitmap] (run with withContext). */
fun ThumbnailTask(bitmap: Bitmap, entry: ThumbnailEntry): suspend CoroutineScope.() -> Bitmap = {
    val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
    ThumbnailEntry.WatermarkRenderer.draw(Canvas(out), entry)
    out
}

/** The watermark [entry] drawn over a copy of [bitmap]; the bitmap itself when there is no watermark. */
fun thumbnailTask(bitmap: Bitmap, entry: ThumbnailEntry?): Bitmap {
    if (entry == null) return bitmap
    val out = bitmap.copy(Bitmap.Config.ARGB_8888, true)
    ThumbnailEntry.WatermarkRenderer.draw(Canvas(out), entry)
    return out
}
