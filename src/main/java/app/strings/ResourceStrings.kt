/*
 * Maps enum values to user-facing labels from string resources. The document type and sort order
 * labels follow the current locale, while compression labels are always read from English
 * resources. The type and orientation mappings have no else branch, so the compiler requires every
 * value to be covered.
 */
@file:JvmName("ResourceStringsKt")

package app.strings

import android.content.Context
import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import app.ads2.BaseStatusBarActivity
import document.DocumentGroup
import options.AppConstants
import pagesetup.CompressionLevel
import options.PageOrientation
import pdf.scanner.scannerapp.free.pdfscanner.R
import java.util.Locale

/**
 * Because there is no else branch, adding an AppConstants value stops this from compiling until
 * the value is given a label.
 */
fun AppConstants.labelForType(activity: BaseStatusBarActivity): String {
    return when (this) {
        AppConstants.TYPE_DOC -> activity.getString(R.string.format_word)
        AppConstants.TYPE_EXCEL -> activity.getString(R.string.format_excel)
        AppConstants.TYPE_PPT -> activity.getString(R.string.format_powerpoint)
        AppConstants.TYPE_TXT -> activity.getString(R.string.gconvert_format_txt)
        AppConstants.TYPE_CSV -> activity.getString(R.string.gconvert_format_csv)
        AppConstants.TYPE_HTML -> activity.getString(R.string.lb_format_html)
        AppConstants.TYPE_EPUB -> activity.getString(R.string.doc_adapter_item_epub)
        AppConstants.TYPE_IMG -> activity.getString(R.string.select_folder)
        AppConstants.TYPE_COMPRESS -> activity.getString(R.string.doc_adapter_item_zip)
    }
}

/**
 * Only the five office and text groups have labels; every other group maps to an empty string.
 */
fun DocumentGroup.labelForFormat(activity: BaseStatusBarActivity): String {
    return when (this) {
        DocumentGroup.Word -> activity.getString(R.string.format_word)
        DocumentGroup.Excel -> activity.getString(R.string.format_excel)
        DocumentGroup.PowerPoint -> activity.getString(R.string.format_powerpoint)
        DocumentGroup.Txt -> activity.getString(R.string.gconvert_format_txt)
        DocumentGroup.Csv -> activity.getString(R.string.gconvert_format_csv)
        else -> ""
    }
}

/**
 * Uses a plain Context, so any context can resolve these labels, not only an activity.
 */
fun PageOrientation.labelForSort(context: Context): String {
    return when (this) {
        PageOrientation.NAME_SORT -> context.getString(R.string.sort_name_asc)
        PageOrientation.DATE_ASC_SORT -> context.getString(R.string.sort_time_asc)
        PageOrientation.DATE_DES_SORT -> context.getString(R.string.sort_time_desc)
    }
}

/**
 * The configuration is copied before setLocale, so the activity's own configuration and locale
 * stay unchanged.
 */
fun CompressionLevel.englishLabelForMode(activity: FragmentActivity): String {
    // Resources forced to the English locale, falling back to the activity's own
    val resources = Configuration(activity.resources.configuration)
        .apply { setLocale(Locale("en")) }
        .let { activity.createConfigurationContext(it).resources } ?: activity.resources
    // The result is the same whatever the device language, because the lookup uses the
    // English-locale resources.
    return when (this) {
        CompressionLevel.ORIGINAL -> resources.getString(R.string.compress_rate_10)
        CompressionLevel.MEDIUM -> resources.getString(R.string.compress_rate_5)
        CompressionLevel.SMALL -> resources.getString(R.string.compress_rate_1)
    }
}
