/*
 * Binds a target and a kind code into a no-argument function that acts by kind. Kind 0 and any
 * kind above 3 look up a view on the given activity. Kind 1 cancels the Job held in a Ref and sets
 * its element to null. Kinds 2 and 3 pass the target to the static a of Pl and vf_2. Each branch
 * casts target, so a mismatched kind throws ClassCastException.
 */
package app.tasks

import androidx.viewpager2.widget.ViewPager2
import com.inmobi.media.Fa_2
import com.inmobi.media.Pl
import com.inmobi.media.vf_2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import pdf.scanner.scannerapp.free.pdfscanner.R
import pdf.scanner.scannerapp.free.pdfscanner.guide.GuideActivity
import pdf.scanner.scannerapp.free.pdfscanner.process.mark.EditWatermarkActivity
import pdf.scanner.scannerapp.free.pdfscanner.view.seekbar.BubbleSeekBar

class ViewLookup(private val target: Any, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val b = target
        return when (kind) {
            0 -> (b as EditWatermarkActivity).findViewById<BubbleSeekBar>(R.id.seekBar)
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val d = b as Ref.ObjectRef<Job?>
                d.element?.cancel(null)
                d.element = null
                Unit
            }
            2 -> Pl.a(b as Fa_2)
            3 -> vf_2.a(b as vf_2)
            else -> (b as GuideActivity).findViewById<ViewPager2>(R.id.vpGuade)
        }
    }
}
