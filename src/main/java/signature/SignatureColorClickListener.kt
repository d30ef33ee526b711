/*
 * Handles a tap on one color. Tapping the current color does nothing. Otherwise the new color is
 * saved in AppSettings and under its name in AppPreferences, the old and new items are redrawn and
 * the pad's pen color is set.
 */
package signature

import app.data.AppSettings
import app.language.AppPreferences
import document.PaletteColor as PenColor
import document.ColorPalette.toColor
import pdf.scanner.scannerapp.free.pdfscanner.view.SignatureColorView

/** 签名界面，颜色点击处理. */
class SignatureColorClickListener(
    val color: PenColor,
    val adapter: SignatureColorAdapter,
    val position: Int
) : (android.view.View) -> Unit {

    override fun invoke(view: android.view.View) {
        if (color != adapter.selectedColor) {
            // The old index has to be read before selectedColor is replaced, or indexOf would find
            // the new color.
            val index = adapter.colors.indexOf(adapter.selectedColor)
            adapter.selectedColor = color

            AppSettings.get(adapter.context).apply {
                setSignColor(color)
                AppPreferences.get(appContext).putString("sign_color_index", color.name)
            }

            adapter.notifyItemChanged(index)
            adapter.notifyItemChanged(position)

            adapter.signatureActivity.signaturePad.penColor = color.toColor()
        }
    }
}
