/*
 * Click handler that turns auto-crop off. It acts only while the shared flag is true: it clears
 * the flag, selects the off view and disables the border's auto-crop.
 */
package app.crop.detect

import android.view.View
import kotlin.jvm.internal.Ref
import pdf.scanner.scannerapp.free.pdfscanner.view.AnimatedImagePolygonBorderView

class AutoCropOffListener(
    val state: Ref.BooleanRef,
    val borderView: AnimatedImagePolygonBorderView?,
    val onView: View?,
    val offView: View?
) : (View) -> Unit {
    override fun invoke(view: View) { if (state.element) { state.element = false; CropModeDialog.setToggleState(onView, offView, false); borderView?.setAutoCrop(false) } }
}
