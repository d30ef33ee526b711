/*
 * Runs DocEffectTask through DocFilter.execute, blocks the calling thread until the task counts
 * its latch down, and then returns the bitmap the task left in the Ref.
 */
package imagefilter

import android.content.Context
import android.graphics.Bitmap
import app.filter.BaseGroupFilter
import app.log.ErrorLogger
import filtertype.FilterType
import filtertype.FilterType2
import adjust.BrightnessAdjuster
import adjust.ContrastAdjuster
import adjust.SharpenAdjuster
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.cvlib.DocFilter
import java.util.concurrent.CountDownLatch

public class RemoveShadowFilter(context: Context) : BaseGroupFilter(context) {

    override fun getFilterType(): FilterType2 {
        return FilterType2.REMOVE_SHADOW
    }

    override fun initFilters() {
        adjustableFilters.add(AdjustableFilterModel(FilterType.CONTRAST, ContrastAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.BRIGHTNESS, BrightnessAdjuster()))
        adjustableFilters.add(AdjustableFilterModel(FilterType.SHARPEN, SharpenAdjuster()))
    }

    /**
     * Returns null when the task threw, since result.element stays null, or when anything here
     * throws, including InterruptedException from await. Unlike several sibling filters it never
     * falls back to the input bitmap.
     */
    override fun processBitmap(context: Context, bitmap: Bitmap): Bitmap? {
        var bit: Bitmap? = null;
        try {
            val latch = CountDownLatch(1)
            val result = Ref.ObjectRef<Bitmap?>()

            DocFilter.execute(DocEffectTask(bitmap, result, latch))
            latch.await()
            bit = result.element

        } catch (t: Throwable) {
            t.printStackTrace()
            ErrorLogger.logError("ntfetdoc", t)
        }
        // bit ?: null evaluates to bit.
        return bit  ?: null
    }
}
