package app.strings

import android.content.Context
import pagesetup.AppConstants
import pagesetup.CompressionLevel
import pagesetup.PageOrientation
import pdf.scanner.scannerapp.free.pdfscanner.R
import java.util.Locale

/** Display labels of the PDF settings' values. */
object ResourceStrings {
    /** The label of a page orientation. */
    @JvmStatic
    fun labelForSort(orientation: PageOrientation, context: Context): String = when (orientation) {
        PageOrientation.AUTO -> context.getString(R.string.auto)
        PageOrientation.PORTRAIT -> context.getString(R.string.pdf_orientation_portrait)
        PageOrientation.LANDSCAPE -> context.getString(R.string.pdf_orientation_landscape)
    }

    /** The label of a paper size, e.g. "A4 (210 x 297 mm)" or "Letter (216 x 279 mm)". */
    @JvmStatic
    fun labelForType(size: AppConstants, context: Context): String {
        val name = if (size.name.length <= 2) size.name
        else size.name.lowercase(Locale.ROOT).replaceFirstChar { it.titlecase(Locale.ROOT) }
        return "$name (${size.width} x ${size.height} mm)"
    }

    /** The English name of a size level, as used in analytics ("original", "medium", "small"). */
    @JvmStatic
    fun englishLabelForMode(level: CompressionLevel, context: Context): String = level.name.lowercase(Locale.ROOT)
}
