package document

import android.graphics.Color

object ColorPalette {
    /**
     * The when is exhaustive, so a new PaletteColor needs a branch here.
     */
    fun PaletteColor.toColor(): Int = when (this) {
        PaletteColor.BLACK -> Color.parseColor("#000000")
        PaletteColor.GRAY -> Color.parseColor("#9BA9C5")
        PaletteColor.ORANGE -> Color.parseColor("#FA9126")
        PaletteColor.RED -> Color.parseColor("#FA5500")
        PaletteColor.BLUE -> Color.parseColor("#347DFF")
    }

    /** The colour of the palette entry at [index] (PaletteColor order); BLACK when out of range. */
    fun colorAt(index: Int): Int = (PaletteColor.values().getOrNull(index) ?: PaletteColor.BLACK).toColor()
}
