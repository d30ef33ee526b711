/*
 * Runs ImageEffectTask type 0 through DocFilter.execute and blocks until the task counts its latch
 * down, then returns the bitmap the task put in the Ref. ImageEffectTask converts the bitmap to
 * ARGB_8888 and applies padToEven itself, so the input is passed in as is.
 */
package imagefilter

import android.content.Context
import android.graphics.Bitmap
import app.filter.BaseGroupFilter
import app.log.ErrorLogger
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.cvlib.DocFilter
import filtertype.FilterType
import filtertype.FilterType2
import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster
import java.util.concurrent.CountDownLatch

class SuperImage2Filter(context: Context) : BaseGroupFilter(context) {

    override fun getFilterType(): FilterType2 {
        return FilterType2.SUPER_IMAGE_2
    }

    override fun initFilters() {
        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, ContrastAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }

    override fun processBitmap(context: Context, bitmap: Bitmap): Bitmap? {
        try {
            val latch = CountDownLatch(1)
            val result = Ref.ObjectRef<Bitmap>()
            DocFilter.execute(ImageEffectTask(bitmap, result, latch, 0))
            latch.await()
            // result.element is null when the task caught an Exception, since the task then only
            // logs and counts down.
            return result.element
        } catch (t: Throwable) {
            t.printStackTrace()
            ErrorLogger.logError("ntfetimg", t)
        }
        return null
    }
}
