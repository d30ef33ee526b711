package app.debug.settings

import android.graphics.Bitmap
import android.graphics.Matrix

/** Holder of the signature placements of the PDF preview. */
class AdViewBinder {
    /**
     * One signature placed on a page: [bitmap] drawn with [matrix] at ([x], [y]) in a page view
     * [scale] pixels wide (PageBitmapCoroutine scales that width onto the page frame).
     */
    class Annotation(val scale: Float, val x: Float, val y: Float, val bitmap: Bitmap, val matrix: Matrix)
}
