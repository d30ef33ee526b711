package document

/** Colours offered by the palette (ColorPalette.toColor). */
enum class PaletteColor {
    BLACK,
    GRAY,
    ORANGE,
    RED,
    BLUE
}
