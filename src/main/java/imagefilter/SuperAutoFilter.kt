/*
 * Chooses a processing path from a classifier score. Low scores get FTT.filterBitmap on a copy,
 * with a contrast pipeline as a fallback; other scores run the native image effect through
 * EffectTask on DocFilter's executor while this thread waits. cachedScore, when set, takes the
 * place of the classifier call. updateProcessBitmap separately stores an even-sized version of a
 * bitmap.
 */
package imagefilter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import classifier.findModelPath
import app.filter.BaseGroupFilter
import app.image.padToEven
import app.image.toArgb8888
import app.log.ErrorLogger
import com.dj.lib.ftt.FTT
import com.lib.classify.SimpleClassifier
import kotlin.jvm.internal.Ref
import nd.a_2
import pdf.scanner.scannerapp.free.pdfscanner.cvlib.DocFilter
import filtertype.FilterType
import filtertype.FilterType2
import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster
import java.util.concurrent.CountDownLatch

open class SuperAutoFilter(context: Context) : BaseGroupFilter(context) {

    override fun getFilterType(): FilterType2 {
        return FilterType2.SUPER_AUTO
    }

    override fun initFilters() {
        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, ContrastAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }

    /**
     * Final, so subclasses such as SuperMivoRa share this exact path.
     */
    final override fun processBitmap(context: Context, bitmap: Bitmap): Bitmap? {
        try {
            val result = Ref.ObjectRef<Bitmap?>()
            // The score is cachedScore if it is non-null, otherwise the classifier's result. It is
            // -1.0 when no model path is found, which leads to the low branch, and 1.0 when
            // classification throws, which leads to the native branch. The computed score is not
            // written back to cachedScore.
            val score: Float = cachedScore ?: try {
                val path = findModelPath(context)
                if (path != null) SimpleClassifier.classifyBitmap(bitmap, path) else -1.0f
            } catch (t: java.lang.Exception) {
                t.printStackTrace()
                ErrorLogger.logError("tfmde", t)
                1.0f
            }
            val bmap = padToEven(bitmap.toArgb8888())
            // The test is strictly less than 0.2: a score of 0.15 takes the FTT path, while
            // exactly 0.2, or 1.0, goes to EffectTask.
            if (score < 0.2) {
                result.element = bmap.copy(Bitmap.Config.ARGB_8888, true)
                val done = FTT.filterBitmap(context, result.element, 0)
                // When FTT reports failure, the contrast pipeline at strength 0.49 runs on bmap
                // rather than on the copy FTT was given, and its output replaces result.element.
                if (!done) {
                    val pipeline = a_2(context)
                    val contrast = ContrastAdjuster().apply { setStrength(0.49f) }
                    pipeline.b(contrast)
                    result.element = pipeline.a(bmap)
                }
            } else {
                val latch = CountDownLatch(1)
                // With type 0, EffectTask counts the latch down even after catching an Exception,
                // so await returns and result.element may be null.
                DocFilter.execute(EffectTask(bmap, result, latch, 0))
                latch.await()
            }
            return result.element
        } catch (t: Throwable) {
            t.printStackTrace()
            ErrorLogger.logError("ntfetauto", t)
        }
        return null
    }

    /**
     * In the shown code only processBitmap reads this; once it is set, later calls skip the
     * classifier.
     */
    var cachedScore: Float? = null

    // Scales the bitmap up to even width and height before storing it as the process bitmap.
    fun updateProcessBitmap(processBitmap: Bitmap) {
        val width = processBitmap.width
        val height = processBitmap.height
        // Example: 1001 x 600 gives newWidth 1002 and newHeight 600, so scaleX = 1002/1001 and
        // scaleY = 1.
        val newWidth = if (width % 2 == 0) width else width + 1
        val newHeight = if (height % 2 == 0) height else height + 1
        var evenBitmap = processBitmap
        // A bitmap whose sides are already even is stored as the same object, with no copy.
        if (newWidth != width || newHeight != height) {
            val scaleX = newWidth.toFloat() / width
            val scaleY = newHeight.toFloat() / height
            val matrix = Matrix().apply { postScale(scaleX, scaleY) }
            evenBitmap = Bitmap.createBitmap(processBitmap, 0, 0, width, height, matrix, true)
        }
        this.processBitmap = evenBitmap
    }
}
