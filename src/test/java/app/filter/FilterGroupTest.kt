/*
 * Renders small solid bitmaps through the app's filter groups and checks exact pixel values. The
 * tests cover inversion followed by a brightness step, and the super-auto filter turning a light
 * page white and its dark mark black. They also check the saved-values snapshot used to decide
 * whether filter values changed.
 */
package app.filter

import android.graphics.Bitmap
import android.graphics.Color
import filtertype.FilterType
import filtertype.FilterType2
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FilterGroupTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun solid(color: Int): Bitmap =
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun reverseColorGroupInvertsThenAppliesBrightness() = runBlocking {
        val group = ReverseColorFilterGroup(context)
        assertEquals(FilterType2.REVERSE_COLOR, group.filterType)
        group.setBitmap(solid(Color.rgb(200, 50, 0)))
        // Inversion subtracts each channel from 255, so 200,50,0 becomes 55,205,255.
        assertEquals(Color.rgb(55, 205, 255), group.render()!!.getPixel(1, 1))

        // value 0.75 of the brightness range (-0.5..0.5) adds a quarter of full scale
        group.setFilterValue(FilterType.BRIGHTNESS, 0.75f)
        val brighter = group.render()!!.getPixel(1, 1)
        // 0.25 of full scale is 0.25 × 255 = 63.75, truncated to 63, so red goes from 55 to 118;
        // blue is already 255 and stays clamped there.
        assertEquals(55 + 63, Color.red(brighter))
        assertEquals(255, Color.blue(brighter))
    }

    @Test
    fun superAutoTreatsAPlainPageAsADocumentAndWhitensItsPaper() = runBlocking {
        val page = solid(Color.rgb(200, 200, 200)).apply { setPixel(2, 2, Color.rgb(20, 20, 20)) }
        val filter = imagefilter.SuperAutoFilter(context)
        filter.setBitmap(page)
        val out = filter.render()!!
        assertEquals(Color.WHITE, out.getPixel(0, 0))
        assertEquals(Color.BLACK, out.getPixel(2, 2))
    }

    @Test
    fun clonedValuesAreIndependentAndChangesNeedMoreThanTheTolerance() {
        val group = RawFilterGroup(context)
        val saved = group.cloneFilters()
        group.setFilterValue(FilterType.CONTRAST, 0.50005f)
        // 0.50005 differs from the saved 0.5 by less than the tolerance, so no change is reported;
        // 0.8 is well past it.
        assertFalse(group.hasChanges(saved))
        group.setFilterValue(FilterType.CONTRAST, 0.8f)
        assertTrue(group.hasChanges(saved))
        // The snapshot still reads 0.5 after both edits, so cloneFilters produced values
        // independent of the live group.
        assertEquals(0.5f, saved[0].adjustableFilter.value)

        group.applyValuesFrom(saved)
        assertFalse(group.hasChanges(saved))
    }
}
