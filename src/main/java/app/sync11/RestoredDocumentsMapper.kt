/*
 * Sorts restored-document entries, joins them by UUID to the locally stored documents and maps
 * each through MappingFunction, dropping entries for which it returns null.
 */
package app.sync11

import android.content.Context
import app.data.FileDataRepo
import app.data.copyWithoutNulls
import app.details.menu.MoreMenuCommandHandler
import app.sync4.SyncRestoredDocument
import app.sync6.MappingFunction
import compose.modifier.FieldComparator

class RestoredDocumentsMapper(private val context: Context) {
    suspend operator fun invoke(items: List<SyncRestoredDocument>, _mv: Long): List<Any?> {
        val documents = FileDataRepo.getInstance(context).aiDocuments.copyWithoutNulls()
        val moreMenuHandler = MoreMenuCommandHandler(context, 6)
        // When either input is empty, it returns an empty list without sorting.
        return if (items.isEmpty() || documents.isEmpty()) {
            emptyList()
        } else {
            // Documents with a null or empty docUuid are skipped, and for duplicate UUIDs
            // associateBy keeps the last one.
            val documentsByUuid = documents.filter { !it.docUuid.isNullOrEmpty() }.associateBy { it.docUuid }
            val sortKey = FieldComparator(3)
            items.sortedWith(SortedFileComparator(sortKey))
                .mapNotNull(MappingFunction(1, documentsByUuid, moreMenuHandler))
        }
    }
}
