/*
 * Each constant pairs three string resources with three log names by position. getFeatures
 * resolves every resource in the given context and builds one NewFeaturesTag per entry, with a
 * fixed chat icon, the resolved text passed twice and the log name at the same index.
 */
package app.config2

import android.content.Context
import pdf.scanner.scannerapp.free.pdfscanner.R

/**
 * The feature request sheet shows one of these groups of candidate features, picked at random.
 */
enum class FeatureGroup(private val names: IntArray, private val logNames: Array<String>) {
    GROUP1(intArrayOf(R.string.core_feature_batch_rename, R.string.core_feature_pdf_to_word, R.string.core_feature_cloud_folders),
        arrayOf("batch_rename", "pdf_to_word", "cloud_folders")),
    GROUP2(intArrayOf(R.string.core_feature_password_pdf, R.string.core_feature_handwriting, R.string.core_feature_book_scan),
        arrayOf("password_pdf", "handwriting", "book_scan")),
    GROUP3(intArrayOf(R.string.core_feature_fax, R.string.core_feature_translate, R.string.core_feature_qr_scan),
        arrayOf("fax", "translate", "qr_scan")),
    GROUP4(intArrayOf(R.string.core_feature_long_image, R.string.core_feature_form_fill, R.string.core_feature_print),
        arrayOf("long_image", "form_fill", "print"));

    /**
     * logNames is read at each index of names, so it needs at least as many entries as names.
     */
    fun getFeatures(context: Context): List<NewFeaturesTag> =
        names.indices.map { i ->
            val name = context.getString(names[i])
            NewFeaturesTag(R.drawable.ic_chat_32dp, name, name, logNames[i])
        }
}
