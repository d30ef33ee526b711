/*
 * Click handler that turns auto-crop on. It acts only while the shared flag is false: it sets the
 * flag, selects the on view and enables the border's auto-crop.
 */
package app.crop.detect

import android.view.View
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.view.AnimatedImagePolygonBorderView

class AutoCropOnListener(
    val state: Ref.BooleanRef,
    val borderView: AnimatedImagePolygonBorderView?,
    val onView: View?,
    val offView: View?
) : (View) -> Unit {
    override fun invoke(view: View) { if (!state.element) { state.element = true; CropModeDialog.setToggleState(onView, offView, true); borderView?.setAutoCrop(true) } }
}
